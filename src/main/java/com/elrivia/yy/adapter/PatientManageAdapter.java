/*
 * Binds patient-management rows: each PatientManageItemEntity shows name, phone and appointment
 * number, a strip of label chips built from its label list, an edit button and a prescription
 * area. Row views are recycled through a ViewHolder tag, while the label chips are rebuilt from
 * scratch on every bind. The edit button opens PatientEditActivity for a result with the entity
 * attached, and the prescription area opens RecipeViewActivity with the patient id and entity. The
 * context must be an Activity, because the edit click casts it to start an activity for a result.
 */
package com.elrivia.yy.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.activity.PatientEditActivity;
import com.elrivia.yy.activity.RecipeViewActivity;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.PatientManageItemEntity;

import java.util.ArrayList;
import java.util.List;

public class PatientManageAdapter extends BaseAdapter {

	private LayoutInflater listContainer;
	private List<PatientManageItemEntity> patientManageItems = new ArrayList<PatientManageItemEntity>();
	private Context context;
	private AppContext appContext;
	public PatientManageAdapter(Context context, AppContext appContext,
			List<PatientManageItemEntity> patientManageItems) {
		this.context = context;
		this.appContext = appContext;
		listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		// The list is kept by reference and must be non-null, as getCount calls size on it
		// directly.
		this.patientManageItems = patientManageItems;
	}

	@Override
	public int getCount() {
		return patientManageItems.size();
	}

	@Override
	public Object getItem(int position) {
		return patientManageItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.adapter_patient_manage_item, null);
			viewHolder = new ViewHolder();

			viewHolder.hzglName = (TextView) convertView.findViewById(R.id.hzgl_name);
			viewHolder.hzglPhone = (TextView) convertView.findViewById(R.id.hzgl_phone);
			viewHolder.hzglNum = (TextView) convertView.findViewById(R.id.hzgl_num);
			viewHolder.hzglInfoEdit = (Button) convertView.findViewById(R.id.hzgl_info_edit);
			viewHolder.cf = (RelativeLayout) convertView.findViewById(R.id.patient_hzgl_manage_cf);
			viewHolder.patient_hzgl_lableList = (LinearLayout) convertView.findViewById(R.id.patient_hzgl_lableList);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final PatientManageItemEntity entity = patientManageItems.get(position);

		viewHolder.hzglName.setText(entity.getPatientName());
		viewHolder.hzglPhone.setText(entity.getTel());
		viewHolder.hzglNum.setText(entity.getAppointNum());
		View view;
		// 标签
		viewHolder.patient_hzgl_lableList.removeAllViews();
		TextView textView;
		// getLableList must not return null; an empty list yields a single placeholder chip
		// instead of a blank strip, and a list of three labels yields three chips in list order.
		List<String> ls = entity.getLableList();
		if (ls.size() == 0) {
			view = listContainer.inflate(R.layout.adapter_circular_textview_item, null);
			textView = (TextView) view.findViewById(R.id.textview_id);
			textView.setText("此患者没有标签");
			viewHolder.patient_hzgl_lableList.addView(view);
		}
		for (String str : ls) {
			view = listContainer.inflate(R.layout.adapter_circular_textview_item, null);
			textView = (TextView) view.findViewById(R.id.textview_id);
			textView.setText(str);
			viewHolder.patient_hzgl_lableList.addView(view);
		}

		// Listeners are reassigned on every bind so a recycled row's controls act on the entity
		// captured from the current position, not the one the row was first built for.
		viewHolder.hzglInfoEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context,PatientEditActivity.class);
				// The edit screen receives the flag as the string "true", not a boolean, plus the
				// whole entity, which putExtra only accepts because the entity type is
				// Serializable or Parcelable.
				intent.putExtra("deletehz","true");
				intent.putExtra("patientManageItemEntity",entity);
				((Activity) context).startActivityForResult(intent, 0);
			}
		});

		viewHolder.cf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context,RecipeViewActivity.class);
				// Appending an empty string turns the id into a String whatever its type, so the
				// receiving screen must read it as a string extra.
				intent.putExtra("patientId",entity.getPatientId()+"");//患者id
				intent.putExtra("addEntity", entity);
				// Unlike the edit path, this starts the screen without requesting a result.
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when the row is first inflated.
	 */
	public static class ViewHolder {
		TextView hzglName;
		TextView hzglPhone;
		TextView hzglNum;
		RelativeLayout cf;
		Button hzglInfoEdit;
		LinearLayout patient_hzgl_lableList;
	}

}
