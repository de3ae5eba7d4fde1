/*
 * Backs an expandable list of today's visits. Group titles come from father, and group i's rows
 * come from chilerd.get(i), so the two outer lists must match in size and order. Each child row
 * shows the patient's name, phone number, one of two state panels and a strip of label chips. Its
 * three buttons pass the row's TodayDiagnoseItemEntity to the ToDayGetInterface set through
 * setToDayGetInterface, which must be set before any button is clicked or the call throws
 * NullPointerException. Group rows show the title and an arrow chosen by whether the group is
 * expanded.
 */
package com.elrivia.yy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.TodayDiagnoseItemEntity;
import com.elrivia.yy.interfacecall.ToDayGetInterface;

import java.util.List;

/**
 * 今日就诊列表的适配器
 **/
public class TodayDiagnoseAdapter extends BaseExpandableListAdapter {
    private Context context;
    private AppContext appContext;
    private LayoutInflater listContainer;
    /**
     * One title per group; its size is the group count.
     */
    private List<String> father;
    /**
     * Parallel to father: entry i holds the rows of group i.
     */
    private List<List<TodayDiagnoseItemEntity>> chilerd;
    /**
     * Stays null until setToDayGetInterface is called.
     */
    private ToDayGetInterface toDayGetInterface;

    public void setToDayGetInterface(ToDayGetInterface toDayGetInterface) {
        this.toDayGetInterface = toDayGetInterface;
    }

    /**
     * 适配器的构造方法
     */
    public TodayDiagnoseAdapter(Context context,AppContext appContext,
                                List<String> father,
                                List<List<TodayDiagnoseItemEntity>> chilerd) {
        this.listContainer = LayoutInflater.from(context);
        this.father = father;
        this.chilerd = chilerd;
        this.context = context;
        this.appContext=appContext;
    }

    /**
     * 得到子级的数据
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return chilerd.get(groupPosition).get(childPosition);
    }

    /**
     * 得到子级数据的id
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * 创建子级的view
     */
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View view, ViewGroup parent) {

        ViewHolder holder = null;
        // New rows are inflated and their subviews cached in a ViewHolder tag; recycled rows read
        // the holder back.
        if (view == null) {
            view = listContainer.inflate(
                    R.layout.adapter__today_diagnose_chilerd_item, null);
            holder = new ViewHolder();
            holder.jzName = (TextView) view.findViewById(R.id.jrjz_jzr_name);
            holder.jzIphone = (TextView) view.findViewById(R.id.jrjz_jzr_phone);
            holder.today_hzgl_lableList = (LinearLayout) view
                    .findViewById(R.id.today_hzgl_lableList);
            holder.today_hzgl_state1 = (LinearLayout) view
                    .findViewById(R.id.today_hzgl_state1);
            holder.today_hzgl_state2 = (LinearLayout) view
                    .findViewById(R.id.today_hzgl_state2);
            holder.today_hzgl_sccf = (Button) view
                    .findViewById(R.id.today_hzgl_sccf);
            holder.today_hzgl_hl = (Button) view.findViewById(R.id.today_hzgl_hl);
            holder.today_hzgl_qrjz = (Button) view
                    .findViewById(R.id.today_hzgl_qrjz);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final TodayDiagnoseItemEntity entity = chilerd.get(groupPosition).get(
                childPosition);

        holder.jzName.setText(entity.getPatientName());
        // Listeners are bound again on every bind, so a recycled row acts on its current entity.
        // qrjz calls toDayOkDiagnose, sccf calls recipeUploading, and hl calls diagnoseOverlook.
        holder.today_hzgl_qrjz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDayGetInterface.toDayOkDiagnose(entity);
            }
        });
        holder.today_hzgl_sccf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDayGetInterface.recipeUploading(entity);
            }
        });
        holder.today_hzgl_hl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDayGetInterface.diagnoseOverlook(entity);
            }
        });
        String iphone=entity.getTel();
        // A null or empty phone number shows the placeholder text instead of a blank.
        holder.jzIphone.setText((iphone==null||"".equals(iphone))?"  暂无手机号":iphone);
        // State "1" shows the first panel and hides the second. Any other value, null included,
        // shows the second panel.
        if ("1".equals(entity.getState())) {
            holder.today_hzgl_state1.setVisibility(View.VISIBLE);
            holder.today_hzgl_state2.setVisibility(View.GONE);
       } else {
            holder.today_hzgl_state2.setVisibility(View.VISIBLE);
            holder.today_hzgl_state1.setVisibility(View.GONE);
        }
        // A recycled row still holds the previous patient's chips, so they are removed before new
        // ones are added.
        holder.today_hzgl_lableList.removeAllViews();
        List<String> ls =entity.getPatientLabel();
        // getPatientLabel must not return null. An empty list adds one placeholder chip, and the
        // loop below then adds nothing.
        if(ls.size()==0) {
            View v = listContainer.inflate(R.layout.adapter_circular_textview_item, null);
            TextView tv =(TextView) v.findViewById(R.id.textview_id);
            tv.setText("此患者没有标签");
            holder.today_hzgl_lableList.addView(v);
        }
        // Inflates a new chip for each label on every bind. Two labels give two chips.
        for(String label:ls) {
            View v = listContainer.inflate(R.layout.adapter_circular_textview_item, null);
            TextView tv = (TextView)v.findViewById(R.id.textview_id);
            tv.setText(label);
            holder.today_hzgl_lableList.addView(v);
        }
        return view;
    }

    /**
     * 子级条目的数量
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return chilerd.get(groupPosition).size();
    }

    /**
     * 得到父级的数据
     */
    @Override
    public Object getGroup(int groupPosition) {

        return father.get(groupPosition);
    }

    /**
     * 父级条目的数量
     */
    @Override
    public int getGroupCount() {

        return father.size();
    }

    /**
     * 父级条目的id
     */
    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;
    }

    /**
     * 创建父级type的view
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View view, ViewGroup parent) {
        ViewHolderSup holderSup = null;
        if (view == null) {
            view = listContainer.inflate(
                    R.layout.adapter__today_diagnose_father_item, null);
            holderSup = new ViewHolderSup();
            holderSup.am = (TextView) view.findViewById(R.id.jrjz_date_am);
            holderSup.imageView = (ImageView) view
                    .findViewById(R.id.jrjz_date_imageview);
            view.setTag(holderSup);
        } else {
            holderSup = (ViewHolderSup) view.getTag();
        }
        // image_2 is set first and then replaced by jiantou_49 when collapsed, so only expanded
        // groups keep image_2.
        holderSup.imageView.setImageResource(R.drawable.image_2);
        if (isExpanded == false) {
            holderSup.imageView.setImageResource(R.drawable.jiantou_49);
        }
        holderSup.am.setText(father.get(groupPosition));
        return view;
    }

    /**
     * id是否稳定
     */

    public boolean hasStableIds() {

        // Ids are positions, so a child's id is unique only within its group.
        return true;
    }

    /**
     * 用于定义选中状态
     */
    @Override
    public boolean isChildSelectable(int groupPosition,
                                     int childPosition) {

        return true;
    }

    /**
     * 优化内存
     */
    public static class ViewHolder {
        TextView jzName;
        TextView jzIphone;
        LinearLayout today_hzgl_lableList;
        /**
         * One button per action forwarded to ToDayGetInterface.
         */
        Button today_hzgl_hl,today_hzgl_sccf,today_hzgl_qrjz;
        LinearLayout today_hzgl_state1;
        LinearLayout today_hzgl_state2;
    }

    /**
     * Caches the group row's title and arrow views.
     */
    public static class ViewHolderSup {
        TextView am;
        ImageView imageView;
    }

}
