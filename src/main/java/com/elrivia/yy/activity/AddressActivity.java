/*
 * Lists the clinic addresses handed in by the caller and returns the tapped clinic as an activity
 * result. init reads the serializable "addressList" extra and binds it through
 * AddressMethodAdapter. The item listener sends back "addressId" and "clinicName" with RESULT_OK,
 * while the back button finishes without setting a result.
 */
package com.elrivia.yy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elrivia.yy.R;
import com.elrivia.yy.adapter.AddressMethodAdapter;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.ClinicAddressEntity;

import java.util.List;

/**
 * 选择诊所
 */
public class AddressActivity extends BaseActivity implements OnClickListener {

	private LinearLayout back_address_button;//返回
	private ListView listView;
	private List<ClinicAddressEntity> addressList;//诊所列表
	private AddressMethodAdapter addressMethodAdapter;
	private AppContext appContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_address);
		init();
	}

	private void init() {
		back_address_button = (LinearLayout)findViewById(R.id.back_address_button);
		back_address_button.setOnClickListener(this);
		appContext = (AppContext) getApplication();
		// The caller must put the list into the intent as a serializable under "addressList". The
		// same list object feeds the adapter and the lookup in onItemClick, so a tapped position
		// maps to the entity shown at that row.
		addressList = (List<ClinicAddressEntity>) getIntent()
				.getSerializableExtra("addressList");
		listView = (ListView) findViewById(R.id.receive_lv);
		addressMethodAdapter = new AddressMethodAdapter(AddressActivity.this, appContext, addressList);
		listView.setAdapter(addressMethodAdapter);

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ClinicAddressEntity item = addressList.get(position);
				Intent intent = new Intent(AddressActivity.this,
						DiagnosisAPSettingActivity.class);
				// Concatenating with "" turns the id into a String whatever its type, so the
				// receiver reads it with getStringExtra.
				intent.putExtra("addressId", "" + item.getAddressId());
				intent.putExtra("clinicName", item.getClinicName());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_address_button:
			finish();
			break;
		default:
			break;
		}
	}
}
