/*
 * Lists patients for case and prescription management. Each row shows name, group, sex, age,
 * update time, and an avatar loaded through AppContext's image loader. A null list counts as empty
 * in the count, item and ID methods, and the caller's list is held by reference.
 */
package com.elrivia.yy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.CasePrescriptionManageEntity;

import java.util.List;

public class CasePrescriptionManageAdapter extends BaseAdapter{
	private List<CasePrescriptionManageEntity> patientList;
	private Context context;
	private AppContext appContext;

	public CasePrescriptionManageAdapter(Context context,
			List<CasePrescriptionManageEntity> patientList, AppContext appContext) {
		this.patientList =patientList;
		this.context = context;
		this.appContext = appContext;
	}

	@Override
	public int getCount() {
		return ( patientList == null ? 0: patientList.size());
	}

	@Override
	public Object getItem(int position) {
		return ( patientList == null ? null: patientList.get(position));
	}

	@Override
	public long getItemId(int position) {
		return (patientList == null ? 0: position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHoloder = null;
		// Inflates and looks up views only for new rows; recycled rows take their cached holder
		// back from the tag.
		if(convertView == null){
			convertView =  View.inflate(context, R.layout.adapter_case_manage,null);  
			viewHoloder = new ViewHolder();
			viewHoloder.name = (TextView)convertView.findViewById(R.id.name);
			viewHoloder.zubie = (TextView)convertView.findViewById(R.id.zubie);
			viewHoloder.xingbie = (TextView)convertView.findViewById(R.id.xingbie);
			viewHoloder.nianling = (TextView)convertView.findViewById(R.id.nianling);
			viewHoloder.riqi = (TextView)convertView.findViewById(R.id.riqi);
			viewHoloder.touxiang = (ImageView)convertView.findViewById(R.id.touxiang);
			convertView.setTag(viewHoloder);
		}else{
			viewHoloder = (ViewHolder) convertView.getTag();
		}
		CasePrescriptionManageEntity c = patientList.get(position);
		viewHoloder.name.setText(c.getPatientName());
		viewHoloder.zubie.setText(c.getGroupName());
		// The sex code "1" shows 男 and "2" shows 女. Any other code leaves the view's current text
		// as it is.
		if(c.getSex().equals("1")){
			viewHoloder.xingbie.setText("男");
		}else
		if(c.getSex().equals("2")){
			viewHoloder.xingbie.setText("女");
		}
		viewHoloder.nianling.setText(c.getAge());
		viewHoloder.riqi.setText(c.getUpdateTime());
		// Hands the avatar URL and the image view to AppContext's image loader on every bind, so a
		// recycled row is given the new row's URL.
		appContext.getImageLoader().displayImage(c.getUserHandUrl(), viewHoloder.touxiang);
		return convertView;
	}
	public static class ViewHolder{
		private TextView name;//名字
		private TextView zubie;//组别
		private TextView xingbie;//性别
		private TextView nianling;//年龄
		private TextView riqi;//日期
		private ImageView touxiang;//头像
	}
}
