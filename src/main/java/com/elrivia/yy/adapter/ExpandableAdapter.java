/*
 * Shows a two-level list of patient groups and their members, reading both levels straight from
 * the list handed in. Group rows use the platform's expandable item layout and child rows the
 * simple list layout; each row is a bare TextView that is reused when the list view passes one
 * back. Row ids are plain positions, so a row's id changes when the data shifts.
 */
package com.elrivia.yy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elrivia.yy.bean.SelectPacketPatientChildBean;
import com.elrivia.yy.bean.SelectPacketPatientGroupBean;

import java.util.List;

/**
 * 分组与患者名的两级列表（示例界面用）
 */
public class ExpandableAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<SelectPacketPatientGroupBean> list;

	public ExpandableAdapter(Context context, List<SelectPacketPatientGroupBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).getList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public SelectPacketPatientChildBean getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups: the first child of every group gets 0. hasStableIds is
		// false, so the list view does not rely on these ids to track rows.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The TextView cast below holds because these platform layouts have a TextView as
			// their root view. A custom layout with another root would throw ClassCastException.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent,
					false);
		}
		((TextView) convertView).setText(list.get(groupPosition).getName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(getChild(groupPosition, childPosition).getName());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
