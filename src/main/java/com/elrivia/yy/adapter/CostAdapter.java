/*
 * Lists income detail entries. Each row shows the creation time, order id, a type label and a
 * total amount, with a breakdown panel of treatment and drug fees. Type "2" rows are labelled as
 * withdrawals and drawn in red. Type "1" rows are labelled for viewing, and tapping their type
 * label shows or hides the breakdown panel. setList replaces the backing list and refreshes the
 * view; a null list yields no rows.
 */
package com.elrivia.yy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.entity.ListDataEntity;

import java.util.List;

/**
 * 收入明细--详情adapter
 */
@SuppressLint("InflateParams")
public class CostAdapter extends BaseAdapter {

	private List<ListDataEntity> list;
	private Context context;
	/**
	 * Inflater created once from the context and reused for every row.
	 */
	private LayoutInflater listContainer;

	public CostAdapter(Context context, List<ListDataEntity> list) {
		this.listContainer = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	public void setList(List<ListDataEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {

		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The position serves as the id, or 0 when no list is set.
		return list == null ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {

			convertView = listContainer.inflate(
					R.layout.adapter_payment_details_item, null);
			holder = new ViewHolder();
			holder.detail_month_tv = (TextView) convertView
					.findViewById(R.id.detail_month_tv);
			holder.details_data_tv = (TextView) convertView
					.findViewById(R.id.details_data_tv);
			holder.details_name_tv = (TextView) convertView
					.findViewById(R.id.details_name_tv);
			holder.details_type_tv = (TextView) convertView
					.findViewById(R.id.details_type_tv);
			holder.details_money_tv = (TextView) convertView
					.findViewById(R.id.details_money_tv);
			holder.detail_ll = (LinearLayout) convertView
					.findViewById(R.id.detail_ll);
			holder.detail_tv = (TextView) convertView
					.findViewById(R.id.detail_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A final copy of the holder lets the click listener reach this row's views.
		final ViewHolder mHolder = holder;
		// A new listener is attached on each bind. It flips detail_ll between VISIBLE and GONE and
		// leaves INVISIBLE as it is. Setting a listener also marks the view clickable, so the
		// later setClickable(false) for type "2" is what stops the toggle on those rows.
		holder.details_type_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mHolder.detail_ll.getVisibility() == View.VISIBLE) {
					mHolder.detail_ll.setVisibility(View.GONE);
				} else if (mHolder.detail_ll.getVisibility() == View.GONE) {
					mHolder.detail_ll.setVisibility(View.VISIBLE);
				}
			}
		});
		ListDataEntity paymentDetailsEntity = list.get(position);
		holder.details_data_tv.setText(paymentDetailsEntity.getCreateTime());
		holder.details_name_tv.setText(paymentDetailsEntity.getOrderId());
		// Missing prices default to "0.0" so the breakdown and the sum always have numbers. For
		// example, price "30" with no drug price shows "30.0" as the total.
		String str1 = "0.0";
		String str2 = "0.0";
		if (paymentDetailsEntity.getPrice() != null) {
			str1 = paymentDetailsEntity.getPrice();
		}
		if (paymentDetailsEntity.getDrugPrice() != null) {
			str2 = paymentDetailsEntity.getDrugPrice();
		}
		holder.detail_tv.setText("诊疗费：" + str1 + "元     药品费：" + str2 + "元");
		// Both strings are parsed with Double.valueOf, which throws NumberFormatException on text
		// that is not a number.
		holder.details_money_tv.setText("" + (Double.valueOf(str1) + Double.valueOf(str2)));
		// A type other than "1" or "2" sets no label, colour or clickability, so the row keeps
		// whatever a recycled view last had.
		if (paymentDetailsEntity != null
				&& paymentDetailsEntity.getType().equals("2")) {
			holder.details_type_tv.setText("提现");
			holder.details_type_tv.setClickable(false);
			holder.details_money_tv.setTextColor(context.getResources()
					.getColor(R.color.red));
			holder.details_name_tv.setTextColor(context.getResources()
					.getColor(R.color.red));
			holder.details_type_tv.setTextColor(context.getResources()
					.getColor(R.color.red));
			holder.details_data_tv.setTextColor(context.getResources()
					.getColor(R.color.red));
		} else if (paymentDetailsEntity != null
				&& paymentDetailsEntity.getType().equals("1")) {
			holder.details_type_tv.setText("查看");
			holder.details_type_tv.setClickable(true);
			holder.details_money_tv.setTextColor(context.getResources()
					.getColor(R.color.comment_text_color));
			holder.details_name_tv.setTextColor(context.getResources()
					.getColor(R.color.comment_text_color));
			holder.details_type_tv.setTextColor(context.getResources()
					.getColor(R.color.comment_text_color));
			holder.details_data_tv.setTextColor(context.getResources()
					.getColor(R.color.comment_text_color));
		}

		return convertView;
	}

	public static class ViewHolder {
		TextView detail_month_tv;
		TextView details_data_tv;
		TextView details_name_tv;
		TextView details_type_tv;
		TextView details_money_tv;
		LinearLayout detail_ll;
		TextView detail_tv;
	}
}
