/*
 * Lets the user pick a professional title from a fixed list and returns the choice to the activity
 * that started this one. init builds the list with getDepartment, which also stores it in the
 * departments field that the item click listener indexes into. Tapping a row returns the title
 * name under "tname" with RESULT_OK and closes the screen. The back button only finishes, so the
 * caller receives RESULT_CANCELED.
 */
package com.elrivia.yy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.adapter.DepartmentAdapter;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.DepartmentEntity;
import com.elrivia.yy.ui.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 类说明：职称选择的Activity
 */
public class DoctorTitleSelectActivity extends BaseActivity implements
		View.OnClickListener {
	private MyListView department_list;
	private DepartmentAdapter departmentAdapter;
	/**
	 * Set by getDepartment, so it is only non-null after init has run; the click handler reads it.
	 */
	private List<DepartmentEntity> departments;
	private AppContext appContext;
	private LinearLayout back_title_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_title_select);
		init();
	}

	/**
	 * 
	 * 方法说明：初始化
	 * 
	 */
	private void init() {
		appContext = (AppContext) getApplication();
		back_title_button = (LinearLayout) findViewById(R.id.left_icon);
		findViewById(R.id.back_img).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_txt)).setText("选择职称");
		department_list = (MyListView) findViewById(R.id.title_list);
		departmentAdapter = new DepartmentAdapter(this, getDepartment());
		department_list.setAdapter(departmentAdapter);
		department_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// The click position indexes departments, the same list that was given to
						// the adapter, so rows and entries line up by position.
						DepartmentEntity department = departments.get(arg2);
						Intent intent = new Intent(
								DoctorTitleSelectActivity.this,
								PersonalDataActivity.class);
						// Only the title name is returned, under the key "tname", which the caller
						// must read.
						intent.putExtra("tname", department.getName());
						DoctorTitleSelectActivity.this.setResult(RESULT_OK,
								intent);
						DoctorTitleSelectActivity.this.finish();
					}
				});
		back_title_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Compares against the back button's own id, so no other view passed to this listener
		// finishes the activity.
		if (v.getId() == back_title_button.getId()) {
			finish();
		}
	}

	/**
	 * Builds a new list on every call and replaces the departments field; the rows appear in the
	 * order they are added, with four entries.
	 */
	public List<DepartmentEntity> getDepartment() {
		departments = new ArrayList<DepartmentEntity>();
		DepartmentEntity department = new DepartmentEntity();
		department.setName("医师");
		DepartmentEntity department1 = new DepartmentEntity();
		department1.setName("其他");
		DepartmentEntity department2 = new DepartmentEntity();
		department2.setName("主治医师");
		DepartmentEntity department3 = new DepartmentEntity();
		department3.setName("副主任医师");
		DepartmentEntity department4 = new DepartmentEntity();
		department4.setName("主任医师");
		departments.add(department2);
		departments.add(department3);
		departments.add(department4);
		departments.add(department1);
		return departments;
	}
}
