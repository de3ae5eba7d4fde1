/*
 * Feeds an IphoneTreeView expandable list with contact groups and their children, and also fills
 * the view's pinned group header. Group rows show the name, a count and an expand arrow. Child
 * rows split the display name into a name and up to two labels, show a record-updated note and
 * load the avatar. Header click statuses are remembered per group position.
 */
package com.elrivia.yy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.bean.Child;
import com.elrivia.yy.bean.Group;
import com.elrivia.yy.view.IphoneTreeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/***
 * 联系人分组适配器（通讯录页）
 */
public class ConstactAdapter extends BaseExpandableListAdapter implements IphoneTreeView.IphoneTreeHeaderAdapter {

	private Context mContext;
	private AppContext appContext;
	private IphoneTreeView mIphoneTreeView;
	private List<Group> groupList;
	/**
	 * Keyed by group position, so stored statuses stay with positions rather than with groups when
	 * notifyData swaps the list.
	 */
	private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();

	public ConstactAdapter(Context context, AppContext appContext, IphoneTreeView iphoneTreeView, List<Group> groupList) {
		this.mContext = context;
		this.appContext = appContext;
		this.mIphoneTreeView = iphoneTreeView;
		// A null list becomes empty, so the counts and lookups never hit null.
		this.groupList = groupList == null ? new ArrayList<Group>() : groupList;
	}

	/** 换上新的分组数据并刷新 */
	public void notifyData(List<Group> groupList) {
		this.groupList = groupList == null ? new ArrayList<Group>() : groupList;
		notifyDataSetChanged();
	}

	@Override
	public Child getChild(int groupPosition, int childPosition) {
		return groupList.get(groupPosition).getChildList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groupList.get(groupPosition).getChildList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_constact_group, null);
		}
		((TextView) convertView.findViewById(R.id.group_name)).setText(groupList.get(groupPosition).getGroupName());
		((TextView) convertView.findViewById(R.id.online_count)).setText(getChildrenCount(groupPosition) + "/"
				+ getChildrenCount(groupPosition));
		((ImageView) convertView.findViewById(R.id.group_indicator)).setImageResource(isExpanded ? R.drawable.qb_down
				: R.drawable.qb_right);
		return convertView;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_constact_child, null);
		}
		Child c = getChild(groupPosition, childPosition);
		TextView nameView = (TextView) convertView.findViewById(R.id.contact_list_item_name);
		TextView labelView = (TextView) convertView.findViewById(R.id.contact_list_item_label);
		TextView labelViewTwo = (TextView) convertView.findViewById(R.id.contact_list_item_label_two);
		// 名字形如 "姓名[,标签1[,标签2]]"
		String[] names = (c.getName() == null ? c.getUserId() : c.getName()).split(",");
		nameView.setText(names[0]);
		labelView.setVisibility(names.length > 2 ? View.VISIBLE : View.GONE);
		labelViewTwo.setVisibility(names.length > 1 ? View.VISIBLE : View.GONE);
		if (names.length > 2) {
			labelView.setText(names[1]);
			labelViewTwo.setText(names[2]);
		} else if (names.length > 1) {
			labelViewTwo.setText(names[1]);
		}
		TextView stateView = (TextView) convertView.findViewById(R.id.cpntact_list_item_state);
		// A null desc or the literal string null shows nothing; any other value is shown as the
		// record-updated time.
		stateView.setText(c.getDesc() == null || c.getDesc().equals("null") ? "" : "病历更新于： " + c.getDesc());
		ImageView icon = (ImageView) convertView.findViewById(R.id.contact_child_icon);
		// The default icon is set before any load, so a recycled row with no URL never keeps
		// another contact's avatar.
		icon.setImageResource(R.drawable.ic_launcher);
		if (c.getHandImgUrl() != null && !c.getHandImgUrl().equals("")) {
			appContext.getImageLoader().displayImage(c.getHandImgUrl(), icon);
		}
		return convertView;
	}

	@Override
	public int getTreeHeaderState(int groupPosition, int childPosition) {
		// Returns 2 when childPosition is the group's last child, 0 for a collapsed group's own
		// row (childPosition -1), and 1 otherwise. With 3 children, position 2 gives 2, position 0
		// gives 1, and a collapsed group row gives 0. An empty group's row also gives 2, because
		// -1 equals 0 minus 1.
		final int childCount = getChildrenCount(groupPosition);
		if (childPosition == childCount - 1) {
			return 2;
		} else if (childPosition == -1 && !mIphoneTreeView.isGroupExpanded(groupPosition)) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha) {
		((TextView) header.findViewById(R.id.group_name)).setText(groupList.get(groupPosition).getGroupName());
		((TextView) header.findViewById(R.id.online_count)).setText(getChildrenCount(groupPosition) + "/"
				+ getChildrenCount(groupPosition));
	}

	@Override
	public void onHeadViewClick(int groupPosition, int status) {
		groupStatusMap.put(groupPosition, status);
	}

	@Override
	public int getHeadViewClickStatus(int groupPosition) {
		// A group that has never been clicked reports status 0.
		return groupStatusMap.containsKey(groupPosition) ? groupStatusMap.get(groupPosition) : 0;
	}
}
