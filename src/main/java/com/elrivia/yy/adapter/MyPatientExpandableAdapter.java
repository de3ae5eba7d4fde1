/*
 * A separate type that inherits every behaviour of ExpandableAdapter unchanged, taking the same
 * context and group list.
 */
package com.elrivia.yy.adapter;

import android.content.Context;

import com.elrivia.yy.bean.SelectPacketPatientGroupBean;

import java.util.List;

/**
 * 我的患者（示例界面）的两级列表，同 ExpandableAdapter
 */
public class MyPatientExpandableAdapter extends ExpandableAdapter {
	public MyPatientExpandableAdapter(Context context, List<SelectPacketPatientGroupBean> list) {
		super(context, list);
	}
}
