/*
 * Lets the user pick a region across up to three lists (province, city, district), showing one
 * list at a time. The tree comes from a CityEntity in the intent, or is fetched on a worker thread
 * by getCity and delivered through mHandler. Each tap appends the area name to cityName and opens
 * the next level. When a tapped area has no sub-areas, or a district is tapped, cityName and the
 * area code are returned with RESULT_OK. The back icon and back key return RESULT_CANCELED.
 */
package com.elrivia.yy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.adapter.CityAdapter;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.CityEntity;
import com.elrivia.yy.entity.CityItemEntity;
import com.elrivia.yy.entity.MessagesEntity;
import com.elrivia.yy.ui.LoadingDialog;
import com.elrivia.yy.ui.MyListView;

import java.util.List;

public class CitySelectActivity extends BaseActivity {

	private CityEntity cityEntity;
	private MyListView out_call_location_province_list;
	private MyListView out_call_location_city_list;
	private MyListView out_call_location_district_list;
	private TextView out_call_location_city_select_view;
	private LinearLayout back_city_button;
	private CityAdapter cityAdapter;
	private LoadingDialog loading;
	private AppContext appContext;
	/**
	 * Accumulates the chosen path, e.g. "Guangdong-" then "Guangdong-Shenzhen-" then
	 * "Guangdong-Shenzhen-Nanshan". The district level adds no trailing hyphen.
	 */
	private String cityName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_select);
		init();
	}

	private void init() {
		// getExtras() must be non-null here; a missing "cityEntity" extra leaves cityEntity null
		// and triggers a network fetch instead.
		cityEntity = (CityEntity) getIntent().getExtras().getSerializable(
				"cityEntity");
		appContext = (AppContext) getApplication();
		loading = new LoadingDialog(this);
		loading.setLoadText("努力加载中...");
		loading.setCanceledOnTouchOutside(false);
		back_city_button = (LinearLayout) findViewById(R.id.left_icon);
		findViewById(R.id.back_img).setVisibility(View.VISIBLE);
		TextView title_txt = (TextView) findViewById(R.id.title_txt);
		title_txt.setText("选择城市");
		out_call_location_province_list = (MyListView) findViewById(R.id.out_call_location_province_list);
		out_call_location_city_list = (MyListView) findViewById(R.id.out_call_location_city_list);
		out_call_location_district_list = (MyListView) findViewById(R.id.out_call_location_district_list);
		out_call_location_city_select_view = (TextView) findViewById(R.id.out_call_location_city_select_view);
		if (cityEntity != null) {
			List<CityItemEntity> pr = cityEntity.getAreaList();
			cityAdapter = new CityAdapter(CitySelectActivity.this, pr);
			out_call_location_province_list.setVisibility(View.VISIBLE);
			out_call_location_city_list.setVisibility(View.GONE);
			out_call_location_district_list.setVisibility(View.GONE);
			out_call_location_province_list.setAdapter(cityAdapter);
		} else {
			getCity();
		}
		out_call_location_province_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Reads the CityItemEntity from the tag on the row's address_region_name
						// view; rows without a tag are ignored.
						CityItemEntity city = (CityItemEntity) arg1
								.findViewById(R.id.address_region_name).getTag();
						if (city != null) {
							cityName += city.getAreaName() + "-";
							List<CityItemEntity> pr = city.getAreaList();
							// getAreaList() must be non-null; an empty list makes the tapped area
							// the final choice.
							if (pr.size() > 0) {
								out_call_location_city_select_view
										.setText(cityName);
								out_call_location_province_list
										.setVisibility(View.GONE);
								out_call_location_city_list
										.setVisibility(View.VISIBLE);
								out_call_location_district_list
										.setVisibility(View.GONE);
								out_call_location_city_list
										.setAdapter(new CityAdapter(
												CitySelectActivity.this, pr));
							}else{
								// A province with no cities returns a name that ends in a hyphen,
								// e.g. "Beijing-".
								Intent intent = new Intent();
								intent.putExtra("cityName", cityName);
								intent.putExtra("areaCode", city.getAreaCode());
								setResult(RESULT_OK, intent);
								finish();
							}
						}
					}
				});
		out_call_location_city_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						CityItemEntity city = (CityItemEntity) arg1
								.findViewById(R.id.address_region_name).getTag();
						if (city != null) {
							cityName += city.getAreaName() + "-";
							List<CityItemEntity> pr = city.getAreaList();
							// Same descent as the province level: a city with districts opens the
							// third list, otherwise it is returned.
							if (pr.size() > 0) {
								out_call_location_city_select_view
										.setText(cityName);
								out_call_location_province_list
										.setVisibility(View.GONE);
								out_call_location_city_list
										.setVisibility(View.GONE);
								out_call_location_district_list
										.setVisibility(View.VISIBLE);
								out_call_location_district_list
										.setAdapter(new CityAdapter(
												CitySelectActivity.this, pr));
							}else{
								Intent intent = new Intent();
								intent.putExtra("cityName", cityName);
								intent.putExtra("areaCode", city.getAreaCode());
								setResult(RESULT_OK, intent);
								finish();
							}
						}
					}
				});
		out_call_location_district_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						CityItemEntity city = (CityItemEntity) arg1
								.findViewById(R.id.address_region_name).getTag();
						if (city != null) {
							// The last level always finishes, whether or not the district has
							// sub-areas.
							cityName += city.getAreaName();
							Intent intent = new Intent();
							intent.putExtra("cityName", cityName);
							intent.putExtra("areaCode", city.getAreaCode());
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				});
		back_city_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns an empty intent so the caller receives RESULT_CANCELED.
				setResult(RESULT_CANCELED, new Intent());
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Marks the result canceled, then lets the default back handling finish the activity. Any
		// other key returns true and is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED, new Intent());
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	private void getCity() {
		// The dialog is shown only on this fetch path, so each handler branch dismisses it.
		loading.show();
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					MessagesEntity me = appContext.getCityList(
							CitySelectActivity.this, "2010-01-01");
					message.obj = me;
					message.what = 1;
				} catch (Exception e) {
					message.what = -1;
					e.printStackTrace();
				}
				// Sends what 1 with the response (possibly null) on success, or -1 if the call
				// threw.
				mHandler.sendMessage(message);
			}
		}.start();
	}

	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				MessagesEntity me = (MessagesEntity) msg.obj;
				if (me != null) {
					// When the code matches, the response is cast to CityEntity and its areas fill
					// the province list, so the returned object must be a CityEntity. Any other
					// code shows the server's error message.
					if ("0000".equals(me.getCode())) {
						loading.dismiss();
						cityEntity = (CityEntity) me;
						List<CityItemEntity> pr = cityEntity.getAreaList();
						cityAdapter = new CityAdapter(CitySelectActivity.this,
								pr);
						out_call_location_province_list
								.setVisibility(View.VISIBLE);
						out_call_location_city_list.setVisibility(View.GONE);
						out_call_location_district_list
								.setVisibility(View.GONE);
						out_call_location_province_list.setAdapter(cityAdapter);
					} else {
						loading.dismiss();
						Toast.makeText(CitySelectActivity.this,
								me.getErrorMsg(), Toast.LENGTH_LONG).show();
					}
				} else {
					// A null response is reported as a network error.
					loading.dismiss();
					Toast.makeText(CitySelectActivity.this, "网络异常！",
							Toast.LENGTH_LONG).show();
				}
			} else if (msg.what == -1) {
				// Failure message comes from the no_request_error string resource.
				loading.dismiss();
				Toast.makeText(CitySelectActivity.this,
						getResources().getString(R.string.no_request_error),
						Toast.LENGTH_LONG).show();
			}
		}
	};
}
