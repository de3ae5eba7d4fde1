/*
 * Adapts a list of clinic addresses to rows that show the clinic name, then the area name joined
 * to the detail address.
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

import java.util.List;

/**
 * 选择诊所的列表：每行一个出诊地址（诊所名称、详细地址）
 */
public class AddressMethodAdapter extends BaseAdapter {

	private Context context;
	private List<ClinicAddressEntity> list;

	public AddressMethodAdapter(Context context, AppContext appContext, List<ClinicAddressEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is never asked for one.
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
		// Rows are recycled: a passed convertView is reused, and both text fields are rewritten
		// each time, so no old text survives.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.address_item, parent, false);
		}
		ClinicAddressEntity item = list.get(position);
		((TextView) convertView.findViewById(R.id.address_tv)).setText(item.getClinicName());
		((TextView) convertView.findViewById(R.id.address_region_name)).setText(
				(item.getAreaName() == null ? "" : item.getAreaName()) + " "
						+ (item.getDetailAddress() == null ? "" : item.getDetailAddress()));
		return convertView;
	}
}
