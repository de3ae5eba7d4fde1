/*
 * Lists charge settings, each row showing the charge type and its price followed by the unit
 * "元/次". setList swaps the whole list and redraws. A null list counts as empty in the count, item
 * and ID methods.
 */
package com.elrivia.yy.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.entity.ChargeSettingEntity;

import java.util.List;

public class ChargeSettingAdapter extends BaseAdapter {

	private Context context;
	private List<ChargeSettingEntity> list;

	public ChargeSettingAdapter(Context context,
			List<ChargeSettingEntity> chargeSettingEntities) {
		this.context = context;
		this.list = chargeSettingEntities;
	}
	
	/**
	 * Keeps the new list by reference and calls notifyDataSetChanged so the view redraws from it;
	 * null gives an empty list.
	 */
	public void setList(List<ChargeSettingEntity> chargeSettingEntities) {
		this.list = chargeSettingEntities;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (list == null ? 0 : list.size());
	}

	@Override
	public Object getItem(int position) {
		return (list == null ? null : list.get(position));
	}

	@Override
	public long getItemId(int position) {
		return (list == null ? 0 : position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.i("test", "************getView（）*************");
		ViewHolder viewHolder = null;
		// Inflates and looks up views only for new rows; recycled rows take their holder back from
		// the tag.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.adapter_charge_setting, null);
			viewHolder = new ViewHolder();
			viewHolder.type = (TextView) convertView
					.findViewById(R.id.charge_type);
			viewHolder.price = (TextView) convertView.findViewById(R.id.qianshu);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ChargeSettingEntity  chargeSettingEntity= list.get(position);
		viewHolder.type.setText(chargeSettingEntity.getType());
		// The price is joined with the unit text, so a price of 20 shows as "20元/次".
		viewHolder.price.setText(chargeSettingEntity.getPrice()+"元/次");
		return convertView;
	}

	class ViewHolder {
		private TextView type;
		private TextView price;
	}
}
