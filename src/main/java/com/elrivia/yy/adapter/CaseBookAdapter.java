/*
 * Lists case-book entries. Each row shows the add time, the description and the adder's
 * description, and shows a prescription icon only when the entry has at least one prescription.
 * The list is held by reference, and a null list counts as an empty one in the count, item and ID
 * methods.
 */
package com.elrivia.yy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.entity.CaseBookEntity;

import java.util.List;

public class CaseBookAdapter extends BaseAdapter{
	private Context context;
	private List<CaseBookEntity> list;

	public CaseBookAdapter(Context context,List<CaseBookEntity> list){
		this.context = context;
		this.list =list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is never asked to bind a row from it.
		return (list == null ? 0 : list.size());
	}

	@Override
	public Object getItem(int position) {
		return (list == null ? null : list.get(position));
	}

	@Override
	public long getItemId(int position) {
		return (list == null ? 0 : position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflates and looks up views only for new rows; recycled rows take their holder back from
		// the tag.
		if(convertView == null){
			convertView = View.inflate(context, R.layout.adapter_case_book,null);
			viewHolder = new ViewHolder();
			viewHolder.add_time_tv = (TextView) convertView.findViewById(R.id.add_time_tv);
			viewHolder.desc_tv = (TextView) convertView.findViewById(R.id.desc_tv);
			viewHolder.add_user_desc_tv = (TextView) convertView.findViewById(R.id.add_user_desc_tv);
			viewHolder.prescription_iv = (ImageView)convertView.findViewById(R.id.prescription_iv);
			convertView.setTag(viewHolder);
		}else{	
			viewHolder = (ViewHolder) convertView.getTag();
		}

		CaseBookEntity c = list.get(position);
		viewHolder.add_time_tv.setText(c.getAddTime());
		viewHolder.desc_tv.setText(c.getDesc());
		viewHolder.add_user_desc_tv.setText(c.getAddUserDesc());
		// A null or empty prescription list hides the icon with GONE, which also frees its space.
		// Both branches set the visibility, so a recycled row never keeps the previous entry's
		// state.
		if(c.getPrescrptiopnList() == null || c.getPrescrptiopnList().size() == 0){
			viewHolder.prescription_iv.setVisibility(View.GONE);
		}else{
			viewHolder.prescription_iv.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	class ViewHolder{
		private TextView add_time_tv;
		private TextView desc_tv;
		private TextView add_user_desc_tv;
		private ImageView prescription_iv;
	}
}
