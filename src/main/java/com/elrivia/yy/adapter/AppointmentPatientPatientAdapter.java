/*
 * Shows the patients booked for an appointment date, one row per TodayDiagnoseItemEntity, with
 * name, phone, a date and a row of label chips. The date does not come from the entity: every row
 * asks the AppointmentPatientGetDateInterfacec for getSeeDate. For that reason setInterfacec has
 * to be called before the list is first drawn. The label chips are rebuilt from circular text-view
 * layouts each time a row is bound.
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
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.TodayDiagnoseItemEntity;
import com.elrivia.yy.interfacecall.AppointmentPatientGetDateInterfacec;

import java.util.ArrayList;
import java.util.List;

public class AppointmentPatientPatientAdapter extends BaseAdapter{
	private List<TodayDiagnoseItemEntity> patientManageItems = new ArrayList<TodayDiagnoseItemEntity>();
	private LayoutInflater listContainer;
	private AppContext appContext;
	private Context context;
	private AppointmentPatientGetDateInterfacec interfacec;
	
	public AppointmentPatientPatientAdapter(Context context,AppContext appContext,List<TodayDiagnoseItemEntity> patientManageItems) {
		this.context = context;
		this.appContext = appContext;
		this.listContainer = LayoutInflater.from(context);
		this.patientManageItems = patientManageItems;
	}

	/**
	 * Supplies the date that getView shows in every row it binds.
	 */
	public void setInterfacec(
			AppointmentPatientGetDateInterfacec interfacec) {
		this.interfacec = interfacec;
	}

	public int getCount() {
		return patientManageItems.size();
	}

	public Object getItem(int position) {
		return patientManageItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflates and looks up views only for new rows; recycled rows get their cached holder
		// back from the tag.
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.adapter_appointment_patient_item, null);
			viewHolder = new ViewHolder();
			viewHolder.hzglName = (TextView) convertView.findViewById(R.id.hzgl_name);
			viewHolder.hzglPhone = (TextView) convertView.findViewById(R.id.hzgl_phone);
			viewHolder.hzgl_date = (TextView) convertView.findViewById(R.id.hzgl_date);
			viewHolder.patient_hzgl_lableList = (LinearLayout) convertView.findViewById(R.id.patient_hzgl_lableList);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		TodayDiagnoseItemEntity appointmentPatientListEntity = patientManageItems.get(position);
		viewHolder.hzglName.setText(appointmentPatientListEntity.getPatientName());
		viewHolder.hzglPhone.setText(appointmentPatientListEntity.getTel());
		// Every row shows the same date, read from the callback and not from this row's entity.
		viewHolder.hzgl_date.setText(interfacec.getSeeDate());
		// A recycled row still holds the previous patient's chips, so the container is emptied
		// before this patient's labels are added; otherwise the chips would pile up.
		viewHolder.patient_hzgl_lableList.removeAllViews();
		List<String> ls = appointmentPatientListEntity.getPatientLabel();
		// With no labels, a single placeholder chip reading "此患者没有标签" is added and the loop below
		// adds nothing. For example, two labels give two chips and no placeholder.
		if(ls.size() == 0){
			View lableView = listContainer.inflate(R.layout.adapter_circular_textview_item, null);
			TextView textView = (TextView) lableView.findViewById(R.id.textview_id);
			textView.setText("此患者没有标签");
			viewHolder.patient_hzgl_lableList.addView(lableView);
		}
		for (String str : ls) {
			View lableView = listContainer.inflate(R.layout.adapter_circular_textview_item, null);
			TextView textView = (TextView) lableView.findViewById(R.id.textview_id);
			textView.setText(str);
			viewHolder.patient_hzgl_lableList.addView(lableView);
		}
		return convertView;
	}

	public static class ViewHolder {
		TextView hzglName;
		TextView hzglPhone;
		TextView hzgl_date;
		LinearLayout patient_hzgl_lableList;
	}
}
