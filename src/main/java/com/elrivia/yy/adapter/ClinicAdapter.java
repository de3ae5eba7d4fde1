/*
 * Lists clinic items by clinic name, using the same row layout as the region list.
 */
package com.elrivia.yy.adapter;

import android.content.Context;

import com.elrivia.yy.R;
import com.elrivia.yy.entity.ClinicItemEntity;

import java.util.List;

/**
 * 诊所选择列表适配器
 */
public class ClinicAdapter extends NameListAdapter<ClinicItemEntity> {

	public ClinicAdapter(Context context, List<ClinicItemEntity> data) {
		super(context, data, R.layout.adapter_city_select_item);
	}

	@Override
	protected String nameOf(ClinicItemEntity item) {
		return item.getClinicName();
	}
}
