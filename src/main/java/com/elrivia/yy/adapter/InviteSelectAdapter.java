/*
 * Shows invited doctors as list rows with a name and an account, and each row reuses a holder
 * cached in its tag. The list is held by reference, and a null list gives an empty adapter.
 */
package com.elrivia.yy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.entity.InvitationEntity;

import java.util.List;

/**
 * 推荐医生选择邀请医生适配器
 */
public class InviteSelectAdapter extends BaseAdapter{
	
	private Context context;
	private List<InvitationEntity> data;
	private LayoutInflater layoutInflater;
	public InviteSelectAdapter(Context context,List<InvitationEntity> data){
			this.context = context;
			this.data = data;
			layoutInflater = LayoutInflater.from(context);
		
	}
	@Override
	public int getCount() {
		return (data == null) ? 0 :data.size();
	}

	@Override
	public Object getItem(int position) {
		return (data == null) ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are simply row positions.
		return (data == null) ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder;
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.select_result_item, null);
			holder = new viewHolder();
			holder.doctor_name_tv = (TextView)convertView.findViewById(R.id.doctor_name);
			holder.doctor_phone_num_tv = (TextView)convertView.findViewById(R.id.doctor_phone_num);
			convertView.setTag(holder);
		}else{
			holder = (viewHolder) convertView.getTag();
		}
		// Reads the name and account of the entity at this position; getCount reports zero rows
		// for a null list, so this line never runs on null data.
		holder.doctor_name_tv.setText(data.get(position).getCoverInvitationName());
		holder.doctor_phone_num_tv.setText(data.get(position).getCoverInvitationAccount());
		
		return convertView;
	}
	
	public static class viewHolder{
		TextView doctor_name_tv;
		TextView doctor_phone_num_tv;
	}

}
