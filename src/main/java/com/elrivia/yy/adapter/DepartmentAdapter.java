/*
 * Lists departments or titles for picking, reusing the generic name-list adapter with the
 * department row layout and each entity's name as the row text.
 */
package com.elrivia.yy.adapter;

import android.content.Context;

import com.elrivia.yy.R;
import com.elrivia.yy.entity.DepartmentEntity;

import java.util.List;

/**
 * 科室、职称选择列表适配器
 */
public class DepartmentAdapter extends NameListAdapter<DepartmentEntity> {

	public DepartmentAdapter(Context context, List<DepartmentEntity> data) {
		super(context, data, R.layout.adapter_department_select_item);
	}

	@Override
	protected String nameOf(DepartmentEntity item) {
		return item.getName();
	}
}
