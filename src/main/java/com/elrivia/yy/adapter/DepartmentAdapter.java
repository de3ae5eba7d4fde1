package com.elrivia.yy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.entity.DepartmentEntity;

import java.util.List;

/**
 * 科室、职称选择列表适配器：每行的 address_region_name 显示名称，并以条目本身为 tag
 */
public class DepartmentAdapter extends BaseAdapter {
	private List<DepartmentEntity> data;
	private LayoutInflater layoutInflater;

	public DepartmentAdapter(Context context, List<DepartmentEntity> data) {
		this.data = data;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.adapter_department_select_item, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.address_region_name);
		DepartmentEntity item = data.get(position);
		name.setText(item.getName());
		name.setTag(item);
		return convertView;
	}
}
