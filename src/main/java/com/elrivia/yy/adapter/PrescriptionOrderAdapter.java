/*
 * Lists orders, each row showing patient name, date, payment state, a total price and a
 * collapsible line that splits the total into two fees. The String type given at construction only
 * decides the colour of the state text. Tapping the type label shows or hides the fee detail in
 * that row, and setList replaces the data and redraws, with a null list showing no rows.
 */
package com.elrivia.yy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.entity.OrderEntity;
import com.elrivia.yy.utils.LogUtils;

import java.util.List;

public class PrescriptionOrderAdapter extends BaseAdapter {

    private Context context;
    private List<OrderEntity> data;
    private LayoutInflater layoutInflater;
    /**
     * Compared with equals in getView, so it must be non-null; only the value "3" changes how the
     * state text is coloured.
     */
    private String type;

    public PrescriptionOrderAdapter(Context context, List<OrderEntity> data, String type) {
        this.context = context;
        this.data = data;
        this.type = type;
        layoutInflater = LayoutInflater.from(context);
    }

    public void setList(List<OrderEntity> data) {
        this.data = data;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return data == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(
                    R.layout.prescription_order_item_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.patientName = (TextView) convertView
                    .findViewById(R.id.patientName);
            viewHolder.type = (TextView) convertView.findViewById(R.id.type);
            viewHolder.dateTime = (TextView) convertView.findViewById(R.id.dateTime);
            viewHolder.price = (TextView) convertView.findViewById(R.id.price);
            viewHolder.state = (TextView) convertView.findViewById(R.id.state);
            viewHolder.detail_ll = (LinearLayout) convertView.findViewById(R.id.detail_ll);
            viewHolder.detail_tv = (TextView) convertView.findViewById(R.id.detail_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // Toggles only between VISIBLE and GONE; a detail view that is INVISIBLE matches neither
        // branch and stays as it is. The listener is set on each bind and reaches the detail
        // through the holder, so it acts on the row this view shows.
        viewHolder.type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(viewHolder.detail_ll.getVisibility() == View.VISIBLE){
                    viewHolder.detail_ll.setVisibility(View.GONE);
                }else if(viewHolder.detail_ll.getVisibility() == View.GONE){
                    viewHolder.detail_ll.setVisibility(View.VISIBLE);
                }
            }
        });


        OrderEntity list = data.get(position);
        viewHolder.patientName.setText(list.getPatientName());
        // For type "3", state "1" is red and "2" uses the comment colour, while any other state
        // keeps whatever colour the recycled view last had; every other type uses the comment
        // colour. getState must be non-null here and below.
        if (type.equals("3")) {
            if (list.getState().equals("1")) {
                viewHolder.state.setTextColor(context
                        .getResources().getColor(R.color.red));
            } else if (list.getState().equals("2")) {
                viewHolder.state.setTextColor(context
                        .getResources().getColor(R.color.comment_text_color));
            }
        } else {
            viewHolder.state.setTextColor(context.getResources().getColor(
                    R.color.comment_text_color));
        }

        // Only states "1" and "2" set the text; for any other state the label's previous text
        // stays.
        if (list.getState().equals("1")) {
            viewHolder.state.setText("已支付");
        } else if (list.getState().equals("2")) {
            LogUtils.LOG_D(PrescriptionOrderAdapter.class, "state=2");
            viewHolder.state.setText("未支付");
        }
        viewHolder.dateTime.setText(list.getDateTime());
        // A null fee defaults to "0", so the detail line and the sum below still render.
        String price = "0";
        if(list.getPrice() != null){
            price = list.getPrice();
        }
        String drugPrice = "0";
        if(list.getDrugPrice() != null){
            drugPrice = list.getDrugPrice();
        }
        viewHolder.detail_tv.setText( "诊疗费：" + price + "元     药品费：" + drugPrice + "元");
        // Both fee strings must parse as floats; the total is their float sum printed through
        // string concatenation, so "30" and "12.5" give "42.5" and "30" and "20" give "50.0".
        viewHolder.price.setText("" + (Float.parseFloat(price) + Float.parseFloat(drugPrice)));
        return convertView;
    }

    public static class ViewHolder {
        TextView patientName;
        TextView type;
        TextView dateTime;
        TextView price;
        TextView state;
        LinearLayout detail_ll;
        TextView detail_tv;
    }
}
