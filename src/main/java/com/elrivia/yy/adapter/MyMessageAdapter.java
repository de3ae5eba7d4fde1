/*
 * Fills a flat list of message rows with the sender name, message text and time from each
 * MyMessage item. The row layout is inflated only when no recycled row is given.
 */
package com.elrivia.yy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.entity.MyMessage;

import java.util.List;

/**
 * 我的消息（演示数据）列表适配器：姓名、内容、时间
 */
public class MyMessageAdapter extends BaseAdapter {
	private List<MyMessage> list;
	private LayoutInflater inflater;

	public MyMessageAdapter(Context context, List<MyMessage> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty. getItem and getView still index the list directly, so they
		// are reached only while getCount is above zero.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_my_message_item, null);
		}
		// There is no view holder, so each bind repeats three findViewById searches on the row.
		MyMessage m = list.get(position);
		((TextView) convertView.findViewById(R.id.my_message_name)).setText(m.getName());
		((TextView) convertView.findViewById(R.id.my_message_record)).setText(m.getRecord());
		((TextView) convertView.findViewById(R.id.my_message_time)).setText(m.getDateTime());
		return convertView;
	}
}
