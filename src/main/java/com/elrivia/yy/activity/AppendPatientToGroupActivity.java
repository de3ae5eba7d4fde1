/*
 * Shows a two-level expandable list of groups and their named entries, built from fixed sample
 * data in init and handed to ExpandableAdapter. Two groups are created, each with a list of two
 * children, and are added in order so the adapter sees "我的患者" at group index 0 and "联系人" at index
 * 1. Four views get this activity as click listener, but onClick acts only on the back button,
 * which finishes the screen.
 */
package com.elrivia.yy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elrivia.yy.R;
import com.elrivia.yy.adapter.ExpandableAdapter;
import com.elrivia.yy.bean.SelectPacketPatientChildBean;
import com.elrivia.yy.bean.SelectPacketPatientGroupBean;

import java.util.ArrayList;
import java.util.List;

public class AppendPatientToGroupActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout back_hzsqcx_button;
	private LinearLayout tiaoguo;
	private RelativeLayout quanxuan;
	private Button queren;
	private ExpandableListView expandableListView;
	// 一级目录实例
	private SelectPacketPatientGroupBean groupBean1;
	private SelectPacketPatientGroupBean groupBean2;
	// 二级目录实例
	private SelectPacketPatientChildBean childBean1;
	private SelectPacketPatientChildBean childBean2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_append_patient_to_group);
		init();
	}

	/**
	 * Must run after setContentView, because findViewById searches the layout that call inflated.
	 */
	private void init() {
		back_hzsqcx_button = (LinearLayout) findViewById(R.id.back_hzsqcx_button);
		back_hzsqcx_button.setOnClickListener(this);
		tiaoguo = (LinearLayout) findViewById(R.id.tiaoguo);
		tiaoguo.setOnClickListener(this);
		quanxuan = (RelativeLayout) findViewById(R.id.quanxuan);
		quanxuan.setOnClickListener(this);
		queren = (Button) findViewById(R.id.queren);
		queren.setOnClickListener(this);
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);

		// 二级目录实例1的集合
		List<SelectPacketPatientChildBean> childlist = new ArrayList<SelectPacketPatientChildBean>();
		childBean1 = new SelectPacketPatientChildBean();
		childBean1.setName("明远");
		childlist.add(childBean1);
		childBean2 = new SelectPacketPatientChildBean();
		childBean2.setName("猩猩");
		childlist.add(childBean2);

		// 二级目录实例2的集合
		List<SelectPacketPatientChildBean> childlist1 = new ArrayList<SelectPacketPatientChildBean>();
		// Reusing the variables does not change the first list, which still holds references to
		// the "明远" and "猩猩" objects.
		childBean1 = new SelectPacketPatientChildBean();
		childBean1.setName("猴子");
		childlist1.add(childBean1);
		childBean2 = new SelectPacketPatientChildBean();
		childBean2.setName("阿杰");
		childlist1.add(childBean2);

		// 一级目录实例1的集合
		List<SelectPacketPatientGroupBean> grouplist = new ArrayList<SelectPacketPatientGroupBean>();
		groupBean1 = new SelectPacketPatientGroupBean();
		groupBean1.setName("我的患者");
		groupBean1.setList(childlist);
		grouplist.add(groupBean1);

		// 一级目录实例2的集合
		groupBean2 = new SelectPacketPatientGroupBean();
		groupBean2.setName("联系人");
		groupBean2.setList(childlist1);
		grouplist.add(groupBean2);

		// The adapter gets the finished group list with each group's children already attached, so
		// no later update is needed.
		ExpandableAdapter adapter = new ExpandableAdapter(this, grouplist);
		expandableListView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// Views other than the back button reach this switch but match no case, so clicking them
		// does nothing.
		switch (v.getId()) {
		case R.id.back_hzsqcx_button:
			finish();
			break;
		}
	}

}
