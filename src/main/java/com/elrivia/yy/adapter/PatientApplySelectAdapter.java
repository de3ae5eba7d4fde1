/*
 * Feeds a list view with apply entries, one row per ApplyEntity, showing the patient name,
 * see-doctor date and apply date plus at most one of three status buttons. getView inflates the
 * row layout only when no recycled view is given, and caches its six child views in a ViewHolder
 * stored as the view's tag so later binds skip findViewById. The list passed to the constructor is
 * kept by reference, and getCount and getItem read it directly, so changes made to it elsewhere
 * appear once the hosting list redraws.
 */
package com.elrivia.yy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.ApplyEntity;

import java.util.ArrayList;
import java.util.List;

public class PatientApplySelectAdapter extends BaseAdapter {

    private LayoutInflater listContainer;
    private List<ApplyEntity> applyManageItemEntities = new ArrayList<ApplyEntity>();
    /**
     * Holds the entity bound by the most recent getView call; it is overwritten on every bind, so
     * it reflects only the last row drawn, not any particular position.
     */
    private ApplyEntity applyEntity = new ApplyEntity();
    private Context context;
    private AppContext appContext;

    /**
     * The list must be non-null, since getCount calls size on it without a check.
     */
    public PatientApplySelectAdapter(AppContext appContext, Context context, List<ApplyEntity> applyManageItemEntities) {
        this.context = context;
        listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
        this.appContext=appContext;
        this.applyManageItemEntities = applyManageItemEntities;
    }

    @Override
    public int getCount() {
        return applyManageItemEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return applyManageItemEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes if the list is reordered or shortened.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        // A null convertView means the list has no row to recycle, so the layout is inflated and
        // the holder created; otherwise the holder saved as the tag is reused.
        if (convertView == null) {
            convertView = listContainer.inflate(R.layout.adapter_patient_apply_select_item, null);
            viewHolder = new ViewHolder();
            viewHolder.yjzBtn= (Button) convertView.findViewById(R.id.yjz_btn);
            viewHolder.djzBtn= (Button) convertView.findViewById(R.id.djz_btn);
            viewHolder.yjjBtn= (Button) convertView.findViewById(R.id.yjj_btn);
            viewHolder.patientName = (TextView) convertView.findViewById(R.id.patient_name_tv);
            viewHolder.seeDoctorDate = (TextView) convertView.findViewById(R.id.see_doctor_date_tv);
            viewHolder.applyDate= (TextView) convertView.findViewById(R.id.apply_date_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        applyEntity = applyManageItemEntities.get(position);

        viewHolder.patientName.setText(applyEntity.getPatientName());
        viewHolder.seeDoctorDate.setText(applyEntity.getSeeDoctorDate());
        viewHolder.applyDate.setText(applyEntity.getApplyDate());

        // Exactly one status button is visible for states "2", "3" and "4", and none for any other
        // value; calling equals on the literal lets a null state fall to the else branch without a
        // NullPointerException. Each branch sets all three buttons because a recycled row may
        // still show the previous row's button; for example state "3" shows only yjjBtn.
        if("2".equals(applyEntity.getState())){
            viewHolder.yjzBtn.setVisibility(View.GONE);
            viewHolder.djzBtn.setVisibility(View.VISIBLE);
            viewHolder.yjjBtn.setVisibility(View.GONE);
        }else if("3".equals(applyEntity.getState())){
            viewHolder.yjzBtn.setVisibility(View.GONE);
            viewHolder.djzBtn.setVisibility(View.GONE);
            viewHolder.yjjBtn.setVisibility(View.VISIBLE);
        }else if("4".equals(applyEntity.getState())){
            viewHolder.yjzBtn.setVisibility(View.VISIBLE);
            viewHolder.djzBtn.setVisibility(View.GONE);
            viewHolder.yjjBtn.setVisibility(View.GONE);
        }else{
            viewHolder.yjzBtn.setVisibility(View.GONE);
            viewHolder.djzBtn.setVisibility(View.GONE);
            viewHolder.yjjBtn.setVisibility(View.GONE);
        }

        return convertView;

    }


    /**
     * Caches the row's child views; its fields are set once, when the row is inflated, and read on
     * every later bind.
     */
    public static class ViewHolder {
        TextView patientName;
        TextView seeDoctorDate;
        TextView applyDate;
        Button yjzBtn;
        Button djzBtn;
        Button yjjBtn;
    }

}
