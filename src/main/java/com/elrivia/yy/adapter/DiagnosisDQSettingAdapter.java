/*
 * Shows a week of clinic duty settings, one row per WeekdayEntity. Each row gives the weekday name
 * and, for morning and afternoon, the clinic name, patient count and a suspended marker. Tapping
 * the morning or afternoon block starts DiagnosisAPSettingActivity for a result with request code
 * 0. It passes the day's entity and "am" or "pm", so the hosting activity receives the edited
 * slot. The context must be an Activity, because the click handlers cast it to start the activity
 * for a result.
 */
package com.elrivia.yy.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.activity.DiagnosisAPSettingActivity;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.WeekdayEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前值诊时间段设置的adapter
 */
@SuppressLint("InflateParams")
public class DiagnosisDQSettingAdapter extends BaseAdapter {

	/**
	 * The empty list is replaced by the constructor argument; getCount calls size on it, so the
	 * argument must not be null.
	 */
	private List<WeekdayEntity> weekdayList = new ArrayList<WeekdayEntity>();
	private Context context;
	private LayoutInflater listContainer;

	public DiagnosisDQSettingAdapter(Context context, AppContext appContext,
			List<WeekdayEntity> weekdayList) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.weekdayList = weekdayList;
	}

	@Override
	public int getCount() {

		return weekdayList.size();
	}

	@Override
	public Object getItem(int position) {

		return weekdayList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = listContainer.inflate(
					R.layout.adapter_diagnosis_dq_setting_item, null);
			viewHolder = new ViewHolder();
			viewHolder.weekday = (TextView) convertView
					.findViewById(R.id.diagnosis_czdqsz_item_name);
			viewHolder.addressDetailAm = (TextView) convertView
					.findViewById(R.id.diagnosis_address_detail);
			viewHolder.peopleNumAm = (TextView) convertView
					.findViewById(R.id.diagnosis_czdqsz_item_jzrs_num);
			viewHolder.addressDetailPm = (TextView) convertView
					.findViewById(R.id.diagnosis_address_detail_pm);
			viewHolder.peopleNumPm = (TextView) convertView
					.findViewById(R.id.diagnosis_czdqsz_item_jzrs_num_pm);
			viewHolder.diagnosis_pm_view = (TextView) convertView
					.findViewById(R.id.diagnosis_pm_view);
			viewHolder.diagnosis_am_view = (TextView) convertView
					.findViewById(R.id.diagnosis_am_view);
			// The tag is set before llam and llpm are looked up. The holder is the same object, so
			// those fields are still there when the row is reused.
			convertView.setTag(viewHolder);
			viewHolder.llam = (LinearLayout) convertView
					.findViewById(R.id.ll_am);
			viewHolder.llpm = (LinearLayout) convertView
					.findViewById(R.id.ll_pm);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Final so the two click listeners capture this row's entity.
		final WeekdayEntity entity = weekdayList.get(position);
		viewHolder.llam.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						DiagnosisAPSettingActivity.class);
				intent.putExtra("weekdayEntity", entity);
				intent.putExtra("apm", "am");
				((Activity) context).startActivityForResult(intent, 0);
			}
		});
		viewHolder.llpm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						DiagnosisAPSettingActivity.class);
				intent.putExtra("weekdayEntity", entity);
				intent.putExtra("apm", "pm");
				((Activity) context).startActivityForResult(intent, 0);
			}
		});
		// Weekday values 1 to 7 map to Monday through Sunday. Any other value writes no text, so
		// the label keeps whatever the recycled row showed.
		switch (entity.getWeekday()) {
		case 1:
			viewHolder.weekday.setText("星期一");
			break;
		case 2:
			viewHolder.weekday.setText("星期二");
			break;
		case 3:
			viewHolder.weekday.setText("星期三");
			break;
		case 4:
			viewHolder.weekday.setText("星期四");
			break;
		case 5:
			viewHolder.weekday.setText("星期五");
			break;
		case 6:
			viewHolder.weekday.setText("星期六");
			break;
		case 7:
			viewHolder.weekday.setText("星期日");
			break;
		default:
			break;
		}
		// getAmpm must hold at least two slots: index 0 is the morning and index 1 the afternoon.
		viewHolder.addressDetailAm
				.setText(entity.getAmpm().get(0).getClinicName());
		viewHolder.addressDetailPm
				.setText(entity.getAmpm().get(1).getClinicName());
		viewHolder.peopleNumAm.setText("" + entity.getAmpm().get(0).getPeopleNum());
		viewHolder.peopleNumPm.setText("" + entity.getAmpm().get(1).getPeopleNum());
		// isStop equal to 1 marks that half day as suspended; any other value clears the marker.
		if (entity.getAmpm().get(0).getIsStop() == 1) {
			viewHolder.diagnosis_am_view.setText("(停诊)");
		} else {
			viewHolder.diagnosis_am_view.setText("");
		}
		if (entity.getAmpm().get(1).getIsStop() == 1) {
			viewHolder.diagnosis_pm_view.setText("(停诊)");
		} else {
			viewHolder.diagnosis_pm_view.setText("");
		}
		return convertView;
	}

	public static class ViewHolder {
		TextView weekday;
		TextView addressDetailAm;
		TextView addressDetailPm;
		TextView diagnosis_pm_view;
		TextView diagnosis_am_view;
		TextView peopleNumAm;
		TextView peopleNumPm;
		LinearLayout llam;
		LinearLayout llpm;
	}

}
