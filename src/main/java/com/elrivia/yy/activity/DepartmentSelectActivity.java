/*
 * Shows a department picker backed by DBManager and returns the chosen department's name to the
 * caller. It first lists departments for parent id "". Tapping one whose pid is "0" reloads the
 * list with that department's children and redraws it in place. Tapping any other department sets
 * RESULT_OK with a "dname" extra and closes the screen.
 */
package com.elrivia.yy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.elrivia.yy.R;
import com.elrivia.yy.adapter.DepartmentAdapter;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.app.DBManager;
import com.elrivia.yy.entity.DepartmentEntity;
import com.elrivia.yy.ui.MyListView;

import java.util.List;

public class DepartmentSelectActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout back_department_button;
	private MyListView department_list;
	private List<DepartmentEntity> departments = null;
	private AppContext appContext;
	private DBManager db;
	private DepartmentAdapter departmentAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_department_select);
		init();
	}

	private void init() {
		appContext = (AppContext) getApplication();
		db = new DBManager(this);
		back_department_button = (LinearLayout) findViewById(R.id.back_department_button);
		department_list = (MyListView) findViewById(R.id.department_list);
		// The first load uses an empty parent id.
		departmentAdapter = new DepartmentAdapter(this, getDepartment(""));
		department_list.setAdapter(departmentAdapter);
		department_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DepartmentEntity d = departments.get(position);
				// Entries with pid "0" drill down instead of being selectable.
				if(d.getPid().equals("0")){
					departments.clear();
					departments.addAll(getDepartment(d.getId()));
					departmentAdapter.notifyDataSetChanged();
				}else{
					Intent intent = new Intent(DepartmentSelectActivity.this, PersonalDataActivity.class);
					intent.putExtra("dname", d.getName());
					setResult(RESULT_OK,intent);
					finish();
				}
			}
		});		
		back_department_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == back_department_button.getId()){
			finish();
		}
	}
	
	/**
	 * Also overwrites the departments field, so the click listener always indexes the most
	 * recently loaded list.
	 */
	public List<DepartmentEntity> getDepartment(String pId){
		departments = db.getDepartment(pId);
		return departments;
	}
	
}
