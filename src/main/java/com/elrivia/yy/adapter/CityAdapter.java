/*
 * Lists region items by their area name in the shared single-name row layout.
 */
package com.elrivia.yy.adapter;

import android.content.Context;

import com.elrivia.yy.R;
import com.elrivia.yy.entity.CityItemEntity;

import java.util.List;

/**
 * 地区选择列表适配器
 */
public class CityAdapter extends NameListAdapter<CityItemEntity> {

	public CityAdapter(Context context, List<CityItemEntity> data) {
		super(context, data, R.layout.adapter_city_select_item);
	}

	@Override
	protected String nameOf(CityItemEntity item) {
		return item.getAreaName();
	}
}
