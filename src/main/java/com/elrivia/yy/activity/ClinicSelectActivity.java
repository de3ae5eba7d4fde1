/*
 * Shows the clinics from the ClinicEntity in the intent as a single list. Tapping a row returns
 * that ClinicItemEntity with RESULT_OK. The back button and the back key return RESULT_CANCELED.
 */
package com.elrivia.yy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.elrivia.yy.R;
import com.elrivia.yy.adapter.ClinicAdapter;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.ClinicEntity;
import com.elrivia.yy.entity.ClinicItemEntity;
import com.elrivia.yy.ui.LoadingDialog;
import com.elrivia.yy.ui.MyListView;

public class ClinicSelectActivity extends BaseActivity {

	private ClinicEntity clinicEntity;
	private MyListView out_call_location_clinic_list;
	private ClinicAdapter clinicAdapter;
	private LinearLayout back_clinic_button;
	private LoadingDialog loading;
	private AppContext appContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clinic_select);
		init();
	}
	private void init(){
		back_clinic_button = (LinearLayout) findViewById(R.id.back_clinic_button);
		// The extras and the "clinicEntity" entry are required; getList() is called on it without
		// a null check.
		clinicEntity = (ClinicEntity) getIntent().getExtras().getSerializable("clinicEntity");
		appContext = (AppContext) getApplication();
		loading = new LoadingDialog(ClinicSelectActivity.this);
		loading.setLoadText("努力加载中...");
		loading.setCanceledOnTouchOutside(false);
		clinicAdapter = new ClinicAdapter(ClinicSelectActivity.this, clinicEntity.getList());
		out_call_location_clinic_list = (MyListView) findViewById(R.id.out_call_location_clinic_list);
		out_call_location_clinic_list.setAdapter(clinicAdapter);
		out_call_location_clinic_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The clinic is read from the tag on the row's address_region_name view; untagged
				// rows do nothing.
				ClinicItemEntity clinic = (ClinicItemEntity) arg1.findViewById(R.id.address_region_name).getTag();
				if(clinic != null){
					Intent intent = new Intent();
					// The caller reads the chosen clinic from the result under "clinicItemEntity".
					intent.putExtra("clinicItemEntity", clinic);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		back_clinic_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Sets a canceled result before the default back handling closes the screen; other keys
		// are consumed by returning true.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			setResult(RESULT_CANCELED,new Intent());
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
