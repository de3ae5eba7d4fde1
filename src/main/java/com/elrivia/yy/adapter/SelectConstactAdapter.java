/*
 * Backs an IphoneTreeView expandable list of Group rows and their Child contacts, each row with a
 * checkbox. Selection is kept in two places: each Child's isSelected flag, which decides how child
 * and group checkboxes are drawn, and isCheckedMap, keyed by "username,first name part,group
 * name". Clicking a child checkbox changes one child. Clicking a group checkbox copies its new
 * state to every child of that group, and a group checkbox is drawn checked only when all its
 * children are selected. The tree-header callbacks give the pinned header its state and text, and
 * remember each group's header status in groupStatusMap.
 */
package com.elrivia.yy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.bean.Child;
import com.elrivia.yy.bean.Group;
import com.elrivia.yy.view.IphoneTreeView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 联系人适配器
 * 
 * 
 */
public class SelectConstactAdapter extends BaseExpandableListAdapter implements
		IphoneTreeView.IphoneTreeHeaderAdapter {

	/**
	 * Every position handed in by the list indexes straight into this list and each group's child
	 * list, so an out-of-range position throws IndexOutOfBoundsException.
	 */
	private List<Group> groupList;		//集团名称信息

	private Context mContext;

	private IphoneTreeView mIphoneTreeView;

	/**
	 * Maps a group position to the last status passed to onHeadViewClick; getHeadViewClickStatus
	 * reads it back.
	 */
	private HashMap<Integer, Integer> groupStatusMap;	//用户控制每个head view 状态的map
	
	private AppContext appContext;

	/**
	 * Key example: username "u1", name "Li,VIP" in group "A" gives "u1,Li,A" mapped to true or
	 * false. The constructor replaces this initial map.
	 */
	public Map<String,Boolean> isCheckedMap=new HashMap<String,Boolean>();
	
	@SuppressLint("UseSparseArrays")
	public SelectConstactAdapter(Context context,AppContext appContext,List<Group> groupList,
			IphoneTreeView iphoneTreeView,Map<String,Boolean> isCheckedMap) {
		this.appContext=appContext;
		mContext = context;
		this.groupList = groupList;
		mIphoneTreeView = iphoneTreeView;
		// Keeps the caller's map reference, so the caller sees the entries that checkbox clicks
		// write.
		this.isCheckedMap=isCheckedMap;
		groupStatusMap = new HashMap<Integer, Integer>();
	}

	@Override
	public Child getChild(int groupPosition, int childPosition) {
		return groupList.get(groupPosition).getChildList().get(childPosition); 
	}
	
	public String getChildUser(int groupPosition, int childPosition){
		return groupList.get(groupPosition).getChildList().get(childPosition).getUsername();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are only positions, so they are unique within one group, not across groups.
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
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder childHolder = null;
		// A new row is inflated and its subviews are cached in a holder stored as the tag. A
		// recycled row reuses that holder and skips the findViewById calls.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.select_fragment_constact_child, null);
			childHolder = new ChildHolder();
			
			childHolder.nameView = (TextView) convertView
					.findViewById(R.id.contact_list_item_name);
			childHolder.feelView = (TextView) convertView
					.findViewById(R.id.cpntact_list_item_state);
			childHolder.iconView = (ImageView) convertView.findViewById(R.id.touxiang);
			
			childHolder.labelView=(TextView) convertView.findViewById(R.id.contact_list_item_label);
			childHolder.labelViewTwo=(TextView) convertView.findViewById(R.id.contact_list_item_label_two);
			
			childHolder.cBoxC=(CheckBox) convertView.findViewById(R.id.listview_check_c);
			childHolder.layout=(LinearLayout) convertView.findViewById(R.id.constact_child_layout);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		final Child c = getChild(groupPosition, childPosition);
		
		// Records on the recycled ImageView which image URL is now bound to it, before the image
		// loader is asked to fill it.
		childHolder.iconView.setTag(c.getHandImgUrl());
		appContext.getImageLoader().displayImage(c.getHandImgUrl(), childHolder.iconView);
		//将逗号后的内容放入标签
		String[] namesplit=c.getName().split(",");
		// Comma parts pick the layout. "Wang" shows only the name. "Wang,VIP" shows the name plus
		// the second label "VIP". Three parts fill both labels. Four or more parts match no
		// branch, so the name and labels keep what the recycled row last showed.
		if(namesplit.length==1) {
			childHolder.labelView.setVisibility(View.GONE);
			childHolder.labelViewTwo.setVisibility(View.GONE);
			childHolder.nameView.setText(namesplit[0]);
		} else if(namesplit.length==2) {
			childHolder.labelView.setVisibility(View.GONE);
			childHolder.labelViewTwo.setVisibility(View.VISIBLE);
			childHolder.nameView.setText(namesplit[0]);
			childHolder.labelViewTwo.setText(namesplit[1]);
		} else if(namesplit.length==3) {
			childHolder.labelView.setVisibility(View.VISIBLE);
			childHolder.labelViewTwo.setVisibility(View.VISIBLE);
			childHolder.nameView.setText(namesplit[0]);
			childHolder.labelView.setText(namesplit[1]);
			childHolder.labelViewTwo.setText(namesplit[2]);
		}
		
		
		childHolder.feelView.setText(c.getDesc());
		// First comma part only; the group checkbox builds the same key part, so both write the
		// same map entry for a child.
		final String name=c.getName().split(",")[0];
		final String oldGroupName=groupList.get(groupPosition).getGroupName();
		
		// A tap anywhere on the row is forwarded to the checkbox through performClick. That
		// toggles the checkbox and runs its listener below.
		childHolder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.findViewById(R.id.listview_check_c).performClick();
			}
		});
		
		// Listeners are attached again on every bind, so a recycled row acts on the child and
		// group it shows now, not on the ones it showed before.
		childHolder.cBoxC.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// By the time onClick runs, the checkbox has already toggled, so isChecked() is
				// the new state that goes into the model and the map.
				if(((CheckBox)v).isChecked()) {
					c.isSelected=true;
					isCheckedMap.put(c.getUsername()+","+name+","+oldGroupName, true);
					v.setBackgroundResource(R.drawable.activity_app_clean_child_checkbox_true);
				} else {
					c.isSelected=false;
					isCheckedMap.put(c.getUsername()+","+name+","+oldGroupName, false);
					v.setBackgroundResource(R.drawable.activity_app_clean_child_checkbox_false);
				}
				notifyDataSetChanged();
			}
		});
		// Restores the checkbox and its background from the child's flag, so a recycled row never
		// keeps the checked look of the child it showed earlier.
		if(groupList.get(groupPosition).getChildList().size() > childPosition) {
			if(groupList.get(groupPosition).getChildList().get(childPosition).isSelected) {
				childHolder.cBoxC.setChecked(true);
				childHolder.cBoxC.setBackgroundResource(R.drawable.activity_app_clean_child_checkbox_true);
			} else {
				childHolder.cBoxC.setChecked(false);
				childHolder.cBoxC.setBackgroundResource(R.drawable.activity_app_clean_child_checkbox_false);
			}
			notifyDataSetChanged();
		}
		return convertView;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder groupHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.select_fragment_constact_group, null);
			groupHolder = new GroupHolder();
			groupHolder.nameView = (TextView) convertView.findViewById(R.id.group_name);
			groupHolder.onLineView = (TextView) convertView.findViewById(R.id.online_count);
			groupHolder.iconView = (ImageView) convertView
					.findViewById(R.id.group_indicator);
			groupHolder.cBoxG=(CheckBox) convertView.findViewById(R.id.listview_check_g);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		groupHolder.nameView.setText(groupList.get(groupPosition)
				.getGroupName());
		// Shows the child count on both sides; 5 children gives "5/5".
		groupHolder.onLineView.setText(getChildrenCount(groupPosition) + "/"
				+ getChildrenCount(groupPosition));
		if (isExpanded) {
			groupHolder.iconView.setImageResource(R.drawable.qb_down);
		} else {
			groupHolder.iconView.setImageResource(R.drawable.qb_right);
		}
		// boo stays true only if no child is unselected, so a group with no children is drawn
		// checked.
		boolean boo = true;
		for (Child child: groupList.get(groupPosition).getChildList()) {
			if(!child.isSelected) {
				boo = false;
				break;
			}
		}
		groupHolder.cBoxG.setChecked(boo);
		if(boo) {
			groupHolder.cBoxG.setBackgroundResource(R.drawable.activity_app_clean_child_checkbox_true);
		} else {
			groupHolder.cBoxG.setBackgroundResource(R.drawable.activity_app_clean_child_checkbox_false);
		}
		groupHolder.cBoxG.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(((CheckBox)v).isChecked()) {
					v.setBackgroundResource(R.drawable.activity_app_clean_child_checkbox_true);
				} else {
					v.setBackgroundResource(R.drawable.activity_app_clean_child_checkbox_false);
				}
				//讲组每个联系人标记上否是选中状态 
				if(groupList.get(groupPosition) != null) {
					String oldGroupName=groupList.get(groupPosition).getGroupName();
					// Copies the group checkbox's new state to every child flag and writes each
					// child's key to isCheckedMap in the same format as a child click. The list is
					// then redrawn so the child checkboxes follow.
					for(int i = 0; i < groupList.get(groupPosition).getChildList().size(); i++) {
						String name=groupList.get(groupPosition).getChildList().get(i).getName().split(",")[0];
						groupList.get(groupPosition).getChildList().get(i).isSelected = ((CheckBox)v).isChecked();
						isCheckedMap.put(groupList.get(groupPosition).getChildList().get(i).getUsername()+","+name+","+oldGroupName, ((CheckBox)v).isChecked());
						notifyDataSetChanged();
					}
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Caches group row subviews between binds.
	 */
	class GroupHolder {
		TextView nameView;
		TextView onLineView;
		ImageView iconView;
		CheckBox cBoxG;
	}

	/**
	 * Caches child row subviews between binds.
	 */
	class ChildHolder {
		TextView nameView;
		TextView feelView;
		ImageView iconView;
		TextView labelView;
		TextView labelViewTwo;
		CheckBox cBoxC;
		LinearLayout layout;
	}

	/**
	 * Redoes getGroupView's all-children-selected check for one group and applies it to v. v must
	 * be a CheckBox, or the cast throws ClassCastException.
	 */
	public void updateData(int groupPosition,View v) {
		boolean boo = true;
		for (Child child: groupList.get(groupPosition).getChildList()) {
			if(!child.isSelected) {
				boo = false;
				break;
			}
		}
		((CheckBox)v).setChecked(boo);
		super.notifyDataSetChanged();
	}
	
	
	
	@Override
	public int getTreeHeaderState(int groupPosition, int childPosition) {
		// With 3 children, childPosition 2 is the last child, so the result is 2. Position -1
		// means the group row itself and gives 0 when that group is collapsed. Every other case
		// gives 1.
		final int childCount = getChildrenCount(groupPosition);
		if (childPosition == childCount - 1) {
			return 2;	//头部被推上去
		} else if (childPosition == -1
				&& !mIphoneTreeView.isGroupExpanded(groupPosition)) {
			return 0;	//头部隐藏
		} else {
			return 1;	//头部显示
		}
	}

	@Override
	public void configureTreeHeader(View header, int groupPosition,
			int childPosition, int alpha) {
		((TextView) header.findViewById(R.id.group_name)).setText(groupList
				.get(groupPosition).getGroupName());
		((TextView) header.findViewById(R.id.online_count)).setText(getChildrenCount(groupPosition) + "/"
				+ getChildrenCount(groupPosition));
	}
	
	
	@Override
	public void onHeadViewClick(int groupPosition, int status) {
		// Overwrites any earlier status for this group.
		groupStatusMap.put(groupPosition, status);
	}

	@Override
	public int getHeadViewClickStatus(int groupPosition) {
		// A group with no recorded status reports 0.
		if (groupStatusMap.containsKey(groupPosition)) {
			return groupStatusMap.get(groupPosition);
		} else {
			return 0;
		}
	}

}
