/*
 * Lists clinic addresses, binding each entry's clinic name, area name and detail address to the
 * three text views of one row. Rows are recycled through a view holder kept as the row's tag.
 */
package com.elrivia.yy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.ClinicAddressEntity;

import java.util.ArrayList;
import java.util.List;

public class OutCallLocationManageAdapter extends BaseAdapter {
	private Context context;
	private AppContext appContext;
	private LayoutInflater listContainer;//视图容器

	/**
	 * The initial empty list is replaced by the constructor argument, which must be non-null
	 * because getCount calls size on it directly.
	 */
	private List<ClinicAddressEntity> itemEntities = new ArrayList<ClinicAddressEntity>();

	public OutCallLocationManageAdapter(Context context, AppContext appContext, List<ClinicAddressEntity> itemEntities) {
		this.context = context;
		this.appContext = appContext;
		listContainer = LayoutInflater.from(context);
		this.itemEntities = itemEntities;
	}

	@Override
	public int getCount() {
		return itemEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return itemEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (view == null) {
			view = listContainer.inflate(R.layout.adapter_out_call_location_manage_item, null);
			viewHolder = new ViewHolder();

			viewHolder.name = (TextView) view.findViewById(R.id.location_manage_item_name);
			viewHolder.addr = (TextView) view.findViewById(R.id.location_manage_item_addr);
			viewHolder.location = (TextView) view.findViewById(R.id.location_manage_item_location);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// The area name goes into the view named addr and the detail address into the one named
		// location; the whole entity is also stored as the name view's tag, retrievable from that
		// view through getTag.
		ClinicAddressEntity clinicAddressEntity = itemEntities.get(position);
		viewHolder.addr.setText(clinicAddressEntity.getAreaName());
		viewHolder.name.setText(clinicAddressEntity.getClinicName());
		viewHolder.name.setTag(clinicAddressEntity);
		viewHolder.location.setText(clinicAddressEntity.getDetailAddress());

		return view;
	}

	public static class ViewHolder {
		TextView name;
		TextView addr;
		TextView location;
	}
}
