/*
 * Shows a selectable list of prescriptions, one name and one circle image per
 * PrescriptionDetailEntity, and tracks which entries the user has toggled on. Selection lives in
 * an identity map owned by the adapter, so it survives view recycling: each bind paints the circle
 * from the map, and each tap flips the entry in the map and repaints the circle. setList replaces
 * the data and redraws but leaves the map as it is.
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
import com.elrivia.yy.entity.PrescriptionDetailEntity;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class PrescriptionModeAdapter extends BaseAdapter {

	private Context context;
	private List<PrescriptionDetailEntity> data;
	private LayoutInflater layoutInflater;
	private int count;
	/**
	 * Keyed by object identity, not equals: two equal entities are selected separately, and
	 * entities in a new list passed to setList start unselected even if they equal old ones. Only
	 * presence matters; every stored value is TRUE.
	 */
	private final Map<PrescriptionDetailEntity, Boolean> selected = new IdentityHashMap<PrescriptionDetailEntity, Boolean>();

	public PrescriptionModeAdapter(Context context,
			List<PrescriptionDetailEntity> data) {
		this.context = context;
		this.data = data;
		layoutInflater = LayoutInflater.from(context);
	}

	public void setList(List<PrescriptionDetailEntity> data) {
		this.data = data;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return data == null ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.adapter_prescription_select_item, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.prescription_name);
			viewHolder.select_img = (ImageView) convertView
					.findViewById(R.id.select_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final PrescriptionDetailEntity list = data.get(position);
		// Set on every bind because a recycled view may still show the previous row's colour.
		viewHolder.select_img.setImageResource(selected.containsKey(list)
				? R.drawable.circle_red : R.drawable.circle_gray);

		// Reassigned on each bind so the tap toggles the entity now shown in this view, captured
		// as list.
		viewHolder.select_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each item keeps its own state. The first tap on an item makes it red and the next
				// makes it gray.
				count++;
				// remove returns the stored TRUE when the entry was selected, so a non-null result
				// means this tap deselects; a null result means it was unselected and is added.
				if (selected.remove(list) != null) {
					viewHolder.select_img.setImageResource(R.drawable.circle_gray);
				} else {
					selected.put(list, Boolean.TRUE);
					viewHolder.select_img.setImageResource(R.drawable.circle_red);
				}
			}
		});

		viewHolder.name.setText(list.getName());
		return convertView;
	}

	public static class ViewHolder {
		TextView name;
		ImageView select_img;
	}
}
