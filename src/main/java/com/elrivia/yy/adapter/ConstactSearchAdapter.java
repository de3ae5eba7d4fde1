/*
 * Backs a list of contact search results. setList swaps in a new list and asks the list view to
 * refresh, and getView binds one Constact into a recycled row. Each row shows an avatar loaded
 * through the application's image loader, a name with an optional second label taken from a
 * comma-joined username, and a record-update line built from the description. Tapping the avatar
 * opens MessagePersonDataActivity for that contact with its uid and a blacklist flag. Until
 * setList is called the list is null and the adapter reports no rows.
 */
package com.elrivia.yy.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.activity.MessagePersonDataActivity;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.bean.Constact;

import java.util.List;

public class ConstactSearchAdapter extends BaseAdapter {
	/**
	 * Supplies the image loader used for the avatars.
	 */
	private AppContext appContext;

	private Context context;

	/**
	 * Null until setList is called; getCount and getItem treat null as an empty list.
	 */
	private List<Constact> lists;

	public ConstactSearchAdapter(Context context, AppContext appContext) {
		this.context = context;

		this.appContext = appContext;
	}

	public void setList(List<Constact> lists) {
		// The caller's list is kept by reference, not copied.
		this.lists = lists;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return lists != null ? lists.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return lists != null ? lists.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// The holder caches the five child views so findViewById runs once per inflated row;
		// reused rows get the holder back from the view tag.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.fragment_constact_child, null);
			holder = new ViewHolder();

			holder.nameView = (TextView) view
					.findViewById(R.id.contact_list_item_name);
			holder.feelView = (TextView) view
					.findViewById(R.id.cpntact_list_item_state);
			holder.iconView = (ImageView) view
					.findViewById(R.id.contact_child_icon);

			holder.labelView = (TextView) view
					.findViewById(R.id.contact_list_item_label);
			holder.labelViewTwo = (TextView) view
					.findViewById(R.id.contact_list_item_label_two);
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}
		final Constact contact = lists.get(position);
		if (contact != null && contact.getHandImgUrl() != null) {
			// The last URL bound to this icon is kept as a tag under the view id, so a recycled
			// row already showing the same URL skips the reload; a missing or different tag starts
			// a new load.
			if (holder.iconView.getTag(R.id.contact_child_icon) == null
					|| !holder.iconView.getTag(R.id.contact_child_icon)
							.toString()
							.equals(contact.getHandImgUrl())) {

				holder.iconView.setTag(R.id.contact_child_icon,
						contact.getHandImgUrl());
				appContext.getImageLoader().displayImage(
						contact.getHandImgUrl(), holder.iconView);
			}
		}
		holder.iconView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only contacts with a non-empty uid open the profile screen.
				if (contact != null && !TextUtils.isEmpty(contact.getUid())) {
					Intent intent = new Intent(context,
							MessagePersonDataActivity.class);
					intent.putExtra("id", contact.getUid());
					// inBlack is true only when the group name equals 黑名单, ignoring case.
					if (contact.getGroupName().equalsIgnoreCase("黑名单")) {
						intent.putExtra("inBlack", true);
					} else {
						intent.putExtra("inBlack", false);
					}

					context.startActivity(intent);
				}
			}
		});
		if (contact.getUsername() != null
				&& !contact.getUsername().equalsIgnoreCase("")) {
			// The username holds comma-separated parts: "Li,Ward 3" shows "Li" as the name and
			// "Ward 3" in the second label, and a literal "null" second part shows an empty label.
			// labelView is hidden in every branch.
			String names[] = contact.getUsername().split(",");
			if (names.length == 1) {
				holder.labelView.setVisibility(View.GONE);
				holder.labelViewTwo.setVisibility(View.GONE);
				holder.nameView.setText(names[0]);
			} else if (names.length >= 2) {
				holder.labelView.setVisibility(View.GONE);
				holder.labelViewTwo.setVisibility(View.VISIBLE);
				holder.nameView.setText(names[0]);
				if (names[1].equalsIgnoreCase("null")) {
					holder.labelViewTwo.setText("");
				} else {
					holder.labelViewTwo.setText(names[1]);
				}

			}
		} else {
			holder.labelView.setVisibility(View.GONE);
			holder.labelViewTwo.setVisibility(View.GONE);
			holder.nameView.setText("");
		}
		if (contact != null && contact.getDesc() != null) {
			// Same tag check as the avatar: the text is rewritten only when the description
			// differs from the one last bound here. A literal "null" shows empty text; any other
			// value gets the update prefix.
			if (holder.feelView.getTag(R.id.cpntact_list_item_state) == null
					|| !holder.feelView.getTag(R.id.cpntact_list_item_state)
							.toString().equals(contact.getDesc())) {
				holder.feelView.setTag(R.id.cpntact_list_item_state,
						contact.getDesc());
				if (contact.getDesc().equalsIgnoreCase("null")) {
					holder.feelView.setText("");
				} else {
					holder.feelView.setText("病历更新于： " + contact.getDesc());
				}

			}
		}
		return view;
	}

	class ViewHolder {

		TextView nameView;
		TextView feelView;
		TextView labelView;
		TextView labelViewTwo;

		ImageView iconView;

	}

}
