package com.elrivia.yy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.bean.SelectPacketPatientChildBean;
import com.elrivia.yy.bean.SelectPacketPatientGroupBean;

import java.util.List;

/**
 * 选择分组中的患者：一级为分组名，二级为患者名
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
		List<SelectPacketPatientChildBean> children = list.get(groupPosition).getList();
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView tv = (TextView) (convertView != null ? convertView
				: View.inflate(context, R.layout.adapter_select_packet_patient_groups, null));
		tv.setText(list.get(groupPosition).getName());
		return tv;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		TextView tv = (TextView) (convertView != null ? convertView
				: View.inflate(context, R.layout.adapter_select_packet_patient_child, null));
		tv.setText(((SelectPacketPatientChildBean) getChild(groupPosition, childPosition)).getName());
		return tv;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
