/*
 * Lists group names for a move between groups and marks the row whose name equals the selected
 * name with a check image. setData swaps both the names and the selection in one step, then asks
 * the list to redraw.
 */
package com.elrivia.yy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.yy.R;

import java.util.ArrayList;

/**
 * 转移分组：分组名列表，当前选中的分组打勾
 */
public class TransferPacketAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> list;
	/**
	 * Null until setData is first called. A null selection marks no row, because equals(null) is
	 * false.
	 */
	private String selectedName;

	public TransferPacketAdapter(Context context, ArrayList<String> list) {
		this.context = context;
		this.list = list;
	}

	/** 分组名和选中的分组（可为 null） */
	public void setData(ArrayList<String> list, String selectedName) {
		this.list = list;
		this.selectedName = selectedName;
		// Without this call the list keeps drawing the old names and the old check mark.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_transfer_packet, null);
		}
		String name = list.get(position);
		((TextView) convertView.findViewById(R.id.zuming)).setText(name);
		((ImageView) convertView.findViewById(R.id.youcetupian)).setVisibility(name.equals(selectedName) ? View.VISIBLE
				: View.INVISIBLE);
		return convertView;
	}
}
