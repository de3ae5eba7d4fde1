/*
 * Base for pick lists. Each row binds a subclass-supplied name into the address_region_name
 * TextView and stores the item itself as that view's tag, so a click handler can get the picked
 * object back from the view.
 */
package com.elrivia.yy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrivia.yy.R;

import java.util.List;

/**
 * 选择列表（地区、诊所、科室、职称）的适配器：每行的 address_region_name 显示名称，并以条目本身为 tag
 */
public abstract class NameListAdapter<T> extends BaseAdapter {
	private List<T> data;
	private LayoutInflater layoutInflater;
	/**
	 * Any layout passed in must contain a TextView with id address_region_name, or getView fails.
	 */
	private int layout;

	protected NameListAdapter(Context context, List<T> data, int layout) {
		this.data = data;
		this.layout = layout;
		layoutInflater = LayoutInflater.from(context);
	}

	/** 行上显示的名称 */
	protected abstract String nameOf(T item);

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
			// Inflated against the parent without attaching, so the row keeps the layout
			// parameters from its XML.
			convertView = layoutInflater.inflate(layout, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.address_region_name);
		T item = data.get(position);
		name.setText(nameOf(item));
		name.setTag(item);
		return convertView;
	}
}
