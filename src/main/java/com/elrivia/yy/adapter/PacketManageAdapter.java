/*
 * Shows roster groups for group management, with the "我的患者" group sorted to the top. An edit-mode
 * flag chooses between a delete icon and a right-hand arrow on each row. The groups "我的患者" and
 * "黑名单" never show the arrow and ignore taps. Tapping any other group's name or arrow opens
 * ChangeGroupNameActivity with the old name. The constructor and notifyData both sort the given
 * list before keeping it.
 */
package com.elrivia.yy.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.activity.ChangeGroupNameActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jivesoftware.smack.RosterGroup;

public class PacketManageAdapter extends BaseAdapter {

	private Context context;
	private List<RosterGroup> mList = new ArrayList<RosterGroup>();
	/**
	 * Value 1 means edit mode; any other value means normal mode.
	 */
	private int editMode;

	public PacketManageAdapter(Context context, List<RosterGroup> list, int editMode) {
		this.context = context;
		// Sorts the caller's list in place and then keeps that same list, so the caller sees the
		// reordered list too.
		sort(list);
		mList = list;
		this.editMode = editMode;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList != null ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_packet_manage, null);
			holder = new ViewHolder();

			holder.zuming = (TextView) convertView.findViewById(R.id.zuming);     //组名

			holder.zuming_layout = (RelativeLayout) convertView.findViewById(R.id.zuming_layout);     //组名布局

			holder.shanchu = (ImageView) convertView.findViewById(R.id.shanchu);     //编辑变成“－”删除图片

			holder.touxiang = (ImageView) convertView.findViewById(R.id.touxiang);     //头像

			holder.youcetupian = (ImageView) convertView.findViewById(R.id.youcetupian);     //编辑变成（右边的箭头）image图片

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		// In edit mode the delete icon replaces the arrow; the arrow's visibility is decided again
		// just below for the two fixed groups.
		if (this.editMode == 1) {
			holder.shanchu.setVisibility(View.VISIBLE);
			holder.youcetupian.setVisibility(View.GONE);
		} else {
			holder.shanchu.setVisibility(View.GONE);
			holder.youcetupian.setVisibility(View.VISIBLE);
		}

		holder.zuming.setText(mList.get(position).getName());

		// The two fixed groups always hide the arrow, whatever the mode; other groups show it only
		// outside edit mode.
		if (mList.get(position).getName().equalsIgnoreCase("我的患者") ||
				mList.get(position).getName().equalsIgnoreCase("黑名单")) {
			holder.youcetupian.setVisibility(View.GONE);
		} else {
			holder.youcetupian.setVisibility(this.editMode == 1 ? View.GONE : View.VISIBLE);
		}
		// The arrow's text label copies the arrow's final visibility, so the two always appear and
		// disappear together.
		convertView.findViewById(R.id.youcetupian_txt).setVisibility(holder.youcetupian.getVisibility());

		// The name and the arrow share the same rule: taps on the two fixed groups do nothing, and
		// any other group opens the rename screen with its current name as "oldGroupName".
		holder.zuming.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mList.get(position).getName().equalsIgnoreCase("我的患者")
						&& !mList.get(position).getName().equalsIgnoreCase("黑名单")) {
					Intent intent = new Intent(context, ChangeGroupNameActivity.class);
					intent.putExtra("oldGroupName", mList.get(position).getName());
					context.startActivity(intent);
				}
			}
		});

		holder.youcetupian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!mList.get(position).getName().equalsIgnoreCase("我的患者")
						&& !mList.get(position).getName().equalsIgnoreCase("黑名单")) {
					Intent intent = new Intent(context, ChangeGroupNameActivity.class);
					intent.putExtra("oldGroupName", mList.get(position).getName());
					context.startActivity(intent);
				}

			}
		});

		return convertView;
	}

	class ViewHolder {
		TextView zuming;        //组名
		RelativeLayout zuming_layout;    //组名布局
		ImageView shanchu;        //编辑变成“－”删除图片
		ImageView touxiang;       //头像
		ImageView youcetupian;    //编辑变成（右边的箭头）image图片
	}

	/**
	 * The comparator only moves "我的患者" ahead of everything and treats all other pairs as equal;
	 * Collections.sort is stable, so ["A","我的患者","B"] becomes ["我的患者","A","B"] with the rest
	 * keeping their order.
	 */
	private static void sort(List<RosterGroup> listGroup) {
		Collections.sort(listGroup, new Comparator<RosterGroup>() {
			@Override
			public int compare(RosterGroup o1, RosterGroup o2) {
				boolean flag1 = o1.getName().equalsIgnoreCase("我的患者");
				boolean flag2 = o2.getName().equalsIgnoreCase("我的患者");
				if (flag1 ^ flag2) {
					return flag1 ? -1 : 1;
				} else {
					return 0;
				}
			}
		});
		return;
	}

	/**
	 * Sorts the new list in place, swaps it in together with the new mode, and redraws every row.
	 */
	public void notifyData(List<RosterGroup> list, int editMode) {
		sort(list);
		this.mList = list;
		this.editMode = editMode;
		this.notifyDataSetChanged();
	}
}
