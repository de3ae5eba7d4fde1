/*
 * Shows appointment requests waiting for review, one row per AppointmentAuditListItemEntity, with
 * the patient name, the apply date and the visit date. Each row has two buttons that pass the
 * row's appointment ID to the AppointmentAuditInterfacecall given through setAuditInterfacecall.
 * The accept button calls pass with "1" and the reject button calls reject with "2". The
 * constructor keeps the caller's list by reference, so the caller changes rows by editing that
 * list and then refreshing the adapter.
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
import com.elrivia.yy.entity.AppointmentAuditListItemEntity;
import com.elrivia.yy.interfacecall.AppointmentAuditInterfacecall;

import java.util.ArrayList;
import java.util.List;

public class AppointmentAuditViewAdapter extends BaseAdapter{
	private List<AppointmentAuditListItemEntity> list = new ArrayList<AppointmentAuditListItemEntity>();
	private LayoutInflater listContainer;
	private AppContext appContext;
	private Context context;
	private AppointmentAuditInterfacecall auditInterfacecall;

	public AppointmentAuditViewAdapter(AppContext appContext,Context context, List<AppointmentAuditListItemEntity> list) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.appContext = appContext;
		// Replaces the empty ArrayList from the field initializer with the caller's own list,
		// without copying it.
		this.list = list;
	}


	/**
	 * Must be set before any row button is tapped, because both click handlers call this object
	 * directly.
	 */
	public void setAuditInterfacecall(AppointmentAuditInterfacecall auditInterfacecall) {
		this.auditInterfacecall = auditInterfacecall;
	}


	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so an ID follows the row slot and not the appointment.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflates and looks up the child views only for a new row and caches them in the tag; a
		// recycled row reuses its holder.
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.adapter_appointment_audit_item, null);
			viewHolder = new ViewHolder();
			viewHolder.buttonSuccess = (Button)convertView.findViewById(R.id.appointment_item_button_success);
			viewHolder.buttonNo = (Button)convertView.findViewById(R.id.appointment_item_button_no);
			viewHolder.appointm_patientName = (TextView)convertView.findViewById(R.id.appointm_patientName);
			viewHolder.appointm_jzr_item_state_time = (TextView)convertView.findViewById(R.id.appointm_jzr_item_state_time);
			viewHolder.appointment_jz_data = (TextView)convertView.findViewById(R.id.appointment_jz_data);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final AppointmentAuditListItemEntity entity = list.get(position);
		viewHolder.appointm_patientName.setText(entity.getPatientName());
		viewHolder.appointm_jzr_item_state_time.setText(entity.getApplyDate());//申请时间
		viewHolder.appointment_jz_data.setText(entity.getSeeDoctorDate());//就诊时间
		// New listeners are attached on every bind, so a recycled row acts on the entity it now
		// shows and not the one it showed before.
		viewHolder.buttonSuccess.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The status code "1" goes along with the pass call, beside the appointment ID.
				auditInterfacecall.pass(entity.getAppointmentId(),"1");
			}
		});
		viewHolder.buttonNo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The status code "2" goes along with the reject call.
				auditInterfacecall.reject(entity.getAppointmentId(),"2");
			}
		});
		return convertView;
	}



	public static class ViewHolder {
		Button buttonSuccess;
		Button buttonNo;
		TextView appointm_patientName;
		TextView appointm_jzr_item_state_time;
		TextView appointment_jz_data;
	}
}
