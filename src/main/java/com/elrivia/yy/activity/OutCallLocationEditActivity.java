/*
 * Lets the user add a clinic location for outside calls, or view and delete an existing one,
 * depending on whether the starting Intent's "outCall" extra is "add" or "edit". In add mode,
 * picking a city opens CitySelectActivity; its returned area code triggers a clinic-list fetch.
 * Text watchers copy the typed clinic name and address into clinicItemEntity, which the save step
 * validates and sends. In edit mode the fields are filled from a passed ClinicAddressEntity, and
 * the save button becomes a delete that first checks for existing schedules. Every server call
 * runs on its own thread and posts a Message whose what code (1–5, or -1 on exception) selects the
 * branch in handler.
 */
package com.elrivia.yy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.CityEntity;
import com.elrivia.yy.entity.ClinicAddressEntity;
import com.elrivia.yy.entity.ClinicEntity;
import com.elrivia.yy.entity.ClinicItemEntity;
import com.elrivia.yy.entity.DeleteAddressEntity;
import com.elrivia.yy.entity.MessagesEntity;
import com.elrivia.yy.ui.AlertDialog;
import com.elrivia.yy.ui.LoadingDialog;

public class OutCallLocationEditActivity extends BaseActivity implements
		OnClickListener {
	private AlertDialog alertDialog;
	private LoadingDialog loading;
	private TextView title_text;
	private CityEntity cityEntity;
	private AppContext appContext;
	private TextView out_call_location_city_view;
	private EditText out_call_location_clinic_name;
	private EditText out_call_location_clinic_location;
	private RelativeLayout out_call_location_select_city;
	private Button out_call_location_save;
	private ImageView out_call_location_cinic;
	private ImageView out_call_location_city;
	private TextView delete_or_add_text;
	private TextView out_call_location_edit_title;
	/**
	 * Only the edit path sets this, from the "clinicAddressEntity" extra; the delete handlers read
	 * its address id.
	 */
	private ClinicAddressEntity addressEntity;
	private ClinicEntity clinicEntity;
	/**
	 * Created eagerly so the text watchers can write into it before any save; it holds only what
	 * the user typed.
	 */
	private ClinicItemEntity clinicItemEntity = new ClinicItemEntity();
	/**
	 * Set by setTitle; any extra other than "add" or "edit" leaves it false, which selects the
	 * edit path.
	 */
	private boolean isAddMode;
	/**
	 * Set only in onActivityResult after a city is chosen, and cleared to "" each time the city
	 * picker is opened.
	 */
	private String areaCode;// 地区编码
	private LinearLayout back_edit_button;
	private LinearLayout out_call_location_edit_add_or_delete;
	private TextView out_call_location_edit_add_or_delete_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_out_call_location_edit);
		// init must run first, because setTitle inside it sets isAddMode, which addOrUpdate then
		// reads.
		init();
		addOrUpdate();

	}

	private void init() {
		appContext = (AppContext) getApplication();
		loading = new LoadingDialog(this);
		loading.setLoadText("努力加载中...");
		loading.setCanceledOnTouchOutside(true);
		findViewById(R.id.left_icon).setOnClickListener(this);
		findViewById(R.id.back_img).setVisibility(View.VISIBLE);
		title_text = (TextView) findViewById(R.id.title_txt);
		delete_or_add_text = (TextView) findViewById(R.id.save_text);
		delete_or_add_text.setOnClickListener(this);
		delete_or_add_text.setVisibility(View.GONE);
		out_call_location_edit_title = (TextView) findViewById(R.id.out_call_location_edit_title);
		out_call_location_select_city = (RelativeLayout) findViewById(R.id.out_call_location_select_city);
		out_call_location_city_view = (TextView) findViewById(R.id.out_call_location_city_view);
		out_call_location_save = (Button) findViewById(R.id.out_call_location_save);
		out_call_location_clinic_name = (EditText) findViewById(R.id.out_call_location_clinic_name);
		out_call_location_clinic_location = (EditText) findViewById(R.id.out_call_location_clinic_location);
		out_call_location_cinic = (ImageView) findViewById(R.id.out_call_location_cinic);
		out_call_location_city = (ImageView) findViewById(R.id.out_call_location_city);
		out_call_location_save.setOnClickListener(this);
		// The starting Intent must carry extras; getExtras() returns null otherwise and this call
		// would throw.
		String is = getIntent().getExtras().getString("outCall");
		setTitle(is);
		out_call_location_clinic_name
				.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						// Every edit overwrites the stored name, so clearing the field leaves ""
						// and verSave then rejects it.
						clinicItemEntity.setClinicName(s.toString());
					}
				});
		out_call_location_clinic_location
				.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						clinicItemEntity.setDetailAddress(s.toString());
					}
				});
	}

	/**
	 * 保存
	 */
	private void verSave() {
		// The area check comes before the clinic-name check, so a missing area is reported even
		// when a name was typed.
		if (areaCode == null || "".equals(areaCode)) {
			alertDialog = new AlertDialog(this);
			alertDialog.setAlertTitle("您还没有选择诊所");
			alertDialog.setNoText("您还没有选择地区");
		} else {
			if (clinicItemEntity == null
					|| clinicItemEntity.getClinicName() == null
					|| "".equals(clinicItemEntity.getClinicName())) {
				alertDialog = new AlertDialog(this);
				alertDialog.setAlertTitle("您还没有选择诊所");
				alertDialog.setNoText("确定");

			} else {
				String detailAddress = clinicItemEntity.getDetailAddress();
				String clinicName = clinicItemEntity.getClinicName();
				// 调用保存方法，添加新地址信息；地址Id为空，坐标为空
				addSite(areaCode, "", detailAddress, clinicName,
						"0", "", "");
			}
		}
	}

	private void addOrUpdate() {
		// Add mode fetches the city list up front so cityEntity is ready to hand to
		// CitySelectActivity.
		if (this.isAddMode == true) {
			// 新增地址
			this.out_call_location_save.setVisibility(View.VISIBLE);
			this.out_call_location_select_city.setOnClickListener(this);
			// 加载城市列表
			getCity();
		} else {
			// 更新地址
			this.out_call_location_cinic.setVisibility(View.GONE);
			this.out_call_location_city.setVisibility(View.GONE);
			this.delete_or_add_text.setVisibility(View.GONE);
			this.out_call_location_save.setVisibility(View.VISIBLE);
			this.out_call_location_save.setText("删除");
			// Edit mode expects this serializable extra; updateView skips the fields when it is
			// null, leaving them blank.
			addressEntity = (ClinicAddressEntity) getIntent().getExtras()
					.getSerializable("clinicAddressEntity");
			updateView(addressEntity);
		}
	}

	/**
	 * 将详情中的信息列表项更新到界面上来
	 */
	private void updateView(ClinicAddressEntity addressEntity) {
		if (addressEntity != null) {
			out_call_location_city_view.setText(addressEntity.getAreaName());
			out_call_location_clinic_name.setText(addressEntity.getClinicName());
			out_call_location_clinic_location.setText(addressEntity
					.getDetailAddress());
		}
	}

	/**
	 * 设置头部title和按钮
	 * 
	 * @param is
	 */
	private void setTitle(String is) {
		// The save_text header button gets its label here even though init hides it.
		if ("edit".equals(is)) {
			title_text.setText(getResources().getString(
					R.string.string_czdz_edit_title));
			delete_or_add_text.setText(this.getResources().getString(
					R.string.string_czdz_edit_scdz));
			isAddMode = false;
		} else if ("add".equals(is)) {
			title_text.setText(getResources().getString(
					R.string.string_czdz_add_title));
			delete_or_add_text.setText(this.getResources().getString(
					R.string.string_czdz_edit_wc));
			isAddMode = true;
		}
	}

	/**
	 * 获取城市列表
	 */
	private void getCity() {
		loading.show();
		// Each loader follows the same pattern: a new thread calls AppContext, tags the Message
		// with its own what code, and posts it to handler; an exception posts what = -1 with no
		// obj.
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					message.obj = appContext.getCityList(
							OutCallLocationEditActivity.this, "2010-01-01");
					message.what = 1;
				} catch (Exception e) {
					message.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}.start();

	}

	/**
	 * Deletes without checking for schedules; called only from handler case 5, after
	 * judgeDeleteSite has answered.
	 */
	private void deleteSite(final String addressId) {
		loading.show();
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					message.obj = appContext.deleteSite(
							OutCallLocationEditActivity.this, addressId);
					message.what = 4;
				} catch (Exception e) {
					message.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * First step of a delete: asks whether the address has schedules, and case 5 decides whether
	 * to confirm before calling deleteSite.
	 */
	private void judgeDeleteSite(final String addressId) {
		loading.show();
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					message.obj = appContext.judgeDeleteSite(
							OutCallLocationEditActivity.this, addressId);
					message.what = 5;
				} catch (Exception e) {
					message.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * 添加新地址信息
	 */
	private void addSite(final String areaCode, final String addressId,
			final String detailAddress, final String clinicName,
			final String isDefault, final String poiX, final String poiY) {
		loading.show();
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					message.obj = appContext.saveVisitsAddress(
							OutCallLocationEditActivity.this, addressId,
							detailAddress, clinicName, areaCode);
					message.what = 3;
				} catch (Exception e) {
					message.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}.start();

	}

	/**
	 * 根據地區code获取诊所信息列表
	 * 
	 * @param areaCode
	 */
	private void getClinicList(final String areaCode) {
		loading.show();
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					// 从网络获取诊所列表
					message.obj = appContext.getClinicListByAreaCode(
							OutCallLocationEditActivity.this, areaCode);
					message.what = 2;
				} catch (Exception e) {
					message.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}.start();

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_icon) {
			finish();
		} else if (v.getId() == R.id.save_text) {
			if (this.isAddMode) {
				// 保存
				verSave();
			} else {
				// 编辑或删除删除地址
				judgeDeleteSite("" + addressEntity.getAddressId());
			}
		} else if (v.getId() == this.out_call_location_select_city.getId()) {
			// 到城市列表界面去选择城市
			out_call_location_city_view.setText("");
			// Clearing the code before launching the picker means a cancelled selection leaves
			// areaCode empty, so verSave stops at the area check.
			areaCode = "";
			// 调用选择出诊地区界面的功能
			Intent intent = new Intent(this, CitySelectActivity.class);
			intent.putExtra("cityEntity", cityEntity);
			// Request code 0 is what onActivityResult matches to read the chosen city.
			startActivityForResult(intent, 0);
		} else if (v.getId() == this.out_call_location_save.getId()) {
			// The same button saves in add mode and deletes in edit mode; its label was switched
			// to the delete text in addOrUpdate.
			if (this.isAddMode) {
				if (addressEntity == null) {
					// 保存
					verSave();
				} else {
					// With an existing entity this resaves by its id with empty area, address and
					// name instead of running verSave.
					addSite("", "" + addressEntity.getAddressId(), "", "",
							"1", "", "");
				}
			} else {
				// 编辑或删除删除地址
				judgeDeleteSite("" + addressEntity.getAddressId());
			}
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			loading.dismiss();
			switch (msg.what) {
			case 1:// 查询城市列表
				MessagesEntity me = (MessagesEntity) msg.obj;
				if (me != null) {
					// "0000" is the success code checked in every branch; any other code shows the
					// server's error message and leaves the screen open.
					if ("0000".equals(me.getCode())) {
						loading.dismiss();
						// The list object is cached and passed to CitySelectActivity on the next
						// city tap.
						cityEntity = (CityEntity) me;
					} else {
						Toast.makeText(OutCallLocationEditActivity.this,
								me.getErrorMsg(), Toast.LENGTH_LONG).show();
					}
				} else {
					loading.dismiss();
					Toast.makeText(OutCallLocationEditActivity.this, "网络异常！",
							Toast.LENGTH_LONG).show();
				}
				break;
			case 2:// 查询诊所信息列表
				MessagesEntity mess = (MessagesEntity) msg.obj;
				if (mess != null) {
					if ("0000".equals(mess.getCode())) {
						// The response is cast to ClinicEntity here, so getClinicListByAreaCode
						// must return that subtype on success.
						clinicEntity = (ClinicEntity) mess;
						loading.dismiss();
					} else {
						Toast.makeText(OutCallLocationEditActivity.this,
								mess.getErrorMsg(), Toast.LENGTH_LONG).show();
					}
				} else {
					loading.dismiss();
					Toast.makeText(OutCallLocationEditActivity.this, "网络异常！",
							Toast.LENGTH_LONG).show();
				}
				break;
			case 3:// 保存地址结果
				MessagesEntity message = (MessagesEntity) msg.obj;
				if (message != null) {
					if ("0000".equals(message.getCode())) {
						loading.dismiss();
						if (addressEntity == null) {
						}
						// RESULT_OK tells the launching screen to reload its locations; the same
						// happens after a successful delete in case 4.
						setResult(RESULT_OK);
						finish();
					} else {
						Toast.makeText(OutCallLocationEditActivity.this,
								message.getErrorMsg(), Toast.LENGTH_LONG)
								.show();
					}
				} else {
					loading.dismiss();
					Toast.makeText(OutCallLocationEditActivity.this, "网络异常！",
							Toast.LENGTH_LONG).show();
				}
				break;
			case 4:
				MessagesEntity messages = (MessagesEntity) msg.obj;
				if (messages != null) {
					if ("0000".equals(messages.getCode())) {
						loading.dismiss();
						setResult(RESULT_OK);
						finish();
					} else {
						Toast.makeText(OutCallLocationEditActivity.this,
								messages.getErrorMsg(), Toast.LENGTH_LONG)
								.show();
					}
				} else {
					loading.dismiss();
					Toast.makeText(OutCallLocationEditActivity.this, "网络异常！",
							Toast.LENGTH_LONG).show();
				}
				break;
			case 5:// 判断地址是否已有排诊
				// The response for what = 5 must be a DeleteAddressEntity, since the cast happens
				// before the null check.
				DeleteAddressEntity del_msg = (DeleteAddressEntity) msg.obj;
				if (del_msg != null) {
					if ("0000".equals(del_msg.getCode())) {
						loading.dismiss();
						// For example, "1" opens a confirmation whose OK button runs deleteSite;
						// "0" deletes at once; any other value does nothing further.
						String isExist = del_msg.getIsExist();
						// 1有,0没有
						if (isExist.equals("1")) {
							alertDialog = new AlertDialog(
									OutCallLocationEditActivity.this,
									"该地址已有排诊,删除\n后排诊信息将一并删除");
							alertDialog
									.setClickListenerOk(new OnClickListener() {

										@Override
										public void onClick(View v) {
											deleteSite(""
													+ addressEntity
															.getAddressId());
											alertDialog.dismiss();
											// Case 4 sets RESULT_OK and closes once the delete
											// succeeds.
										}
									});
						} else if (isExist.equals("0")) {
							deleteSite("" + addressEntity.getAddressId());
						}
					} else {
						Toast.makeText(OutCallLocationEditActivity.this,
								del_msg.getErrorMsg(), Toast.LENGTH_LONG)
								.show();
					}
				} else {
					loading.dismiss();
					Toast.makeText(OutCallLocationEditActivity.this, "网络异常！",
							Toast.LENGTH_LONG).show();
				}
				break;

			// A thread that threw sends no obj. Only a generic message is shown.
			case -1:
				Toast.makeText(OutCallLocationEditActivity.this, "系统异常",
						Toast.LENGTH_LONG).show();
				break;
			default:
				Toast.makeText(OutCallLocationEditActivity.this,
						"系统异常！请稍候再试！", Toast.LENGTH_LONG).show();
				break;
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns a non-OK result and is ignored, leaving areaCode as the ""
		// set when the picker opened.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			String cityName = data.getExtras().getString("cityName");
			String areaCode = data.getExtras().getString("areaCode");
			out_call_location_city_view.setText(cityName);
			this.areaCode = areaCode;
			// Choosing a city immediately loads that area's clinics, and case 2 stores them in
			// clinicEntity.
			getClinicList(areaCode);
		}
	}

}
