/*
 * Edits the morning or afternoon slot of one weekday's clinic schedule. The WeekdayEntity extra
 * holds that day's arrangements: index 0 is the morning and index 1 the afternoon. The "apm" extra
 * picks which one is shown first. Each remote call (clinic list, save, stop) runs on its own
 * thread and posts a MessagesEntity to handler with a what code: 1, 2, 3, or -1 on exception. The
 * handler closes the loading dialog and treats code "0000" as success. The user picks a clinic
 * through AddressActivity (request code 0), which fills the per-half address and name fields that
 * save sends.
 */
package com.elrivia.yy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.app.BroadcastReceiverFilter;
import com.elrivia.yy.entity.ArrangeEntity;
import com.elrivia.yy.entity.ClinicAddressEntity;
import com.elrivia.yy.entity.ClinicAddressManageEntity;
import com.elrivia.yy.entity.MessagesEntity;
import com.elrivia.yy.entity.WeekdayEntity;
import com.elrivia.yy.ui.LoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DiagnosisAPSettingActivity extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private LinearLayout back_czapsz_button;
	private RelativeLayout rl;
	private TextView areName;

	// 诊区信息
	private EditText diagnosis_ap_setting_jzrsnum;
	private ImageView to_minus;
	private ImageView to_plus;
	private RadioGroup diagnosis_ap_setting_radiogroup;
	private RadioButton diagnosis_ap_setting_am;
	private RadioButton diagnosis_ap_setting_pm;
	private Button diagnosis_ap_setting_save;
	private CheckBox diagnosis_area_select_t;

	/**
	 * True while the morning slot is selected; it decides which arrangeList index and which
	 * address fields save and onActivityResult use.
	 */
	private boolean am;
	private String apm;

	/**
	 * The address id and clinic name for each half; they are filled from arrangeList or from
	 * AddressActivity's result.
	 */
	private String addressIdAm;
	private String addressIdPm;
	private String clinicNameAm;
	private String clinicNamePm;

	private LoadingDialog loading;
	private AppContext appContext;
	/**
	 * Empty until remindMesList's response arrives; the clinic picker receives whatever it holds
	 * at that moment.
	 */
	private List<ClinicAddressEntity> addressList = new ArrayList<ClinicAddressEntity>();
	private List<ArrangeEntity> arrangeList;
	private int arrangeId;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			loading.dismiss();
			// When a worker thread caught an exception, obj was never assigned, so the message
			// lands in the null branch and shows the network-error toast.
			MessagesEntity me = (MessagesEntity) msg.obj;
			if (me != null) {
				switch (msg.what) {
				case -1:
					Toast.makeText(DiagnosisAPSettingActivity.this,
							me.getErrorMsg(), Toast.LENGTH_LONG).show();
					break;
				case 1:
					ClinicAddressManageEntity arrange = (ClinicAddressManageEntity) me;
					if ("0000".equals(arrange.getCode())) {
						// On success, stores the clinic list that is later passed to
						// AddressActivity.
						addressList = arrange.getList();
					} else {
						Toast.makeText(DiagnosisAPSettingActivity.this,
								arrange.getCode() + arrange.getErrorMsg(),
								Toast.LENGTH_LONG).show();
					}
					break;
				case 2:
					// A successful save returns RESULT_OK to the caller and closes the screen.
					if ("0000".equals(me.getCode())) {
						Toast.makeText(DiagnosisAPSettingActivity.this, "保存成功！", Toast.LENGTH_LONG).show();
						Intent intent = new Intent(DiagnosisAPSettingActivity.this, DiagnosisDQSettingActivity.class);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						Toast.makeText(DiagnosisAPSettingActivity.this,
									me.getCode() + me.getErrorMsg(),Toast.LENGTH_LONG).show();
					}
					break;
				case 3:
					if ("0000".equals(me.getCode())) {
						Toast.makeText(DiagnosisAPSettingActivity.this, "操作成功！", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(DiagnosisAPSettingActivity.this,
									me.getCode() + me.getErrorMsg(),Toast.LENGTH_LONG).show();
					}
					break;
				default:
					Toast.makeText(DiagnosisAPSettingActivity.this, "系统异常！请稍候再试！",
							Toast.LENGTH_LONG).show();
					break;
				}
			} else {
				Toast.makeText(DiagnosisAPSettingActivity.this, "网络异常！",
						Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diagnosis_ap_setting);
		init();
		remindMesList();
	}

	private void init() {
		am = true;
		appContext = (AppContext) getApplication();
		WeekdayEntity weekdayEntity = (WeekdayEntity) getIntent()
				.getSerializableExtra("weekdayEntity");
		arrangeList = weekdayEntity.getAmpm();
		apm = getIntent().getStringExtra("apm");
		back_czapsz_button = (LinearLayout) findViewById(R.id.back_czapsz_button);
		rl = (RelativeLayout) findViewById(R.id.diagnosis_area_name_rl);
		areName = (TextView) findViewById(R.id.diagnosis_area_name);
		diagnosis_ap_setting_jzrsnum = (EditText) findViewById(R.id.diagnosis_ap_setting_jzrsnum);
		to_minus = (ImageView) findViewById(R.id.to_minus);
		to_plus = (ImageView) findViewById(R.id.to_plus);
		diagnosis_ap_setting_radiogroup = (RadioGroup) findViewById(R.id.diagnosis_ap_setting_radiogroup);
		diagnosis_ap_setting_am = (RadioButton) findViewById(R.id.diagnosis_ap_setting_am);
		diagnosis_ap_setting_pm = (RadioButton) findViewById(R.id.diagnosis_ap_setting_pm);
		diagnosis_ap_setting_save = (Button) findViewById(R.id.diagnosis_save);
		diagnosis_area_select_t = (CheckBox) findViewById(R.id.diagnosis_area_select_t);

		back_czapsz_button.setOnClickListener(this);
		rl.setOnClickListener(this);
		to_minus.setOnClickListener(this);
		to_plus.setOnClickListener(this);
		diagnosis_ap_setting_radiogroup.setOnCheckedChangeListener(this);
		diagnosis_ap_setting_save.setOnClickListener(this);
		loading = new LoadingDialog(this);
		loading.setLoadText("努力加载中...");
		loading.setCanceledOnTouchOutside(false);

		// Fills the screen from arrangement 0 for "am"; any other value, including null, uses
		// arrangement 1.
		if ("am".equals(apm)) {
			am = true;
			diagnosis_ap_setting_am.setChecked(true);
			addressIdAm = "" + arrangeList.get(0).getAddressId();
			areName.setText(arrangeList.get(0).getClinicName());
			diagnosis_ap_setting_jzrsnum.setText(""
					+ arrangeList.get(0).getPeopleNum());
			// A nonzero isStop shows the stop box as checked.
			diagnosis_area_select_t.setChecked(arrangeList.get(0).getIsStop() == 0 ? false : true);
			arrangeId = arrangeList.get(0).getArrangeId();
		} else {
			diagnosis_ap_setting_pm.setChecked(true);
			am = false;
			addressIdPm = "" + arrangeList.get(1).getAddressId();
			areName.setText(arrangeList.get(1).getClinicName());
			diagnosis_ap_setting_jzrsnum.setText(""
					+ arrangeList.get(1).getPeopleNum());
			diagnosis_area_select_t.setChecked(arrangeList.get(1).getIsStop() == 0 ?  false: true);
			arrangeId = arrangeList.get(1).getArrangeId();
		}
		diagnosis_area_select_t.setOnClickListener(this);
	}

	/**
	 * Reads the people count from the text field, treating empty text as 0. For example, "12"
	 * gives 12, while text that is not an integer makes parseInt throw NumberFormatException.
	 */
	private int checkNum() {
		String strNum = diagnosis_ap_setting_jzrsnum.getText().toString();
		if ("".equals(strNum)) {
			strNum = "0";
		}
		int count = Integer.parseInt(strNum);
		return count;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == back_czapsz_button.getId()) {
			finish();
		} else if (v.getId() == to_minus.getId()) {
			// Decrements but never goes below 0: 3 becomes 2, and 0 stays 0 with a toast.
			int num = checkNum();
			if (num > 0) {
				num--;
			} else {
				num = 0;
				Toast.makeText(this, "已经不能再减啦！", Toast.LENGTH_SHORT).show();
			}
			diagnosis_ap_setting_jzrsnum.setText("" + num);
		} else if (v.getId() == to_plus.getId()) {
			// A negative value restarts from 0, so -2 becomes 1; otherwise the value is
			// incremented, so 4 becomes 5.
			int num = checkNum();
			if (num < 0) {
				num = 0;
				num++;
			} else {
				num++;
			}
			diagnosis_ap_setting_jzrsnum.setText("" + num);
		} else if (v.getId() == diagnosis_ap_setting_save.getId()) {
			int num = checkNum();
			// A count of 0 or less is rejected before any request is made.
			if (num <= 0) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.string_czapsz_input_message),
						Toast.LENGTH_SHORT).show();
				return;
			}
			String aid = "";
			// The arrangement id and address come from whichever half is selected.
			if (am) {
				arrangeId = arrangeList.get(0).getArrangeId();
				aid = addressIdAm;
			} else {
				arrangeId = arrangeList.get(1).getArrangeId();
				aid = addressIdPm;
			}

			// The raw field text is sent rather than the parsed number, so "05" passes the check
			// as 5 but is sent as "05".
			String peopleNum = diagnosis_ap_setting_jzrsnum.getText()
					.toString();
			saveDoctor("" + arrangeId, aid, peopleNum);

		} else if (v.getId() == rl.getId()) {
			// 选择诊所
			Intent intent = new Intent(this, AddressActivity.class);
			intent.putExtra("addressList", (Serializable) addressList);
			startActivityForResult(intent, 0);
		} else if (v.getId() == diagnosis_area_select_t.getId()) {
			// isChecked already reflects the click: checked sends type "1" and unchecked sends
			// "0". The DIADQSETTING broadcast goes out immediately, without waiting for the
			// stopDoctor result.
			CheckBox cb = (CheckBox) v;
			boolean b = cb.isChecked();
			stopDoctor("" + arrangeId, b ? "1" : "0");
			Intent intent = new Intent();  
            intent.setAction(BroadcastReceiverFilter.DIADQSETTING);  
            sendBroadcast(intent);  
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == diagnosis_ap_setting_am.getId()) {
			am = true;
			if(addressIdAm != null){
				areName.setText(clinicNameAm);
			}else{
				areName.setText(arrangeList.get(0).getClinicName());
			}
			addressIdAm = "" + arrangeList.get(0).getAddressId();
			areName.setText(arrangeList.get(0).getClinicName());
			diagnosis_ap_setting_jzrsnum.setText(""
					+ arrangeList.get(0).getPeopleNum());
			diagnosis_area_select_t.setChecked(arrangeList.get(0).getIsStop() == 0 ?  false: true);
			arrangeId = arrangeList.get(0).getArrangeId();
		} else {
			am = false;
			if(addressIdPm != null){
				areName.setText(clinicNamePm);
			}else{
				areName.setText(arrangeList.get(1).getClinicName());
			}
			addressIdPm = "" + arrangeList.get(1).getAddressId();
			areName.setText(arrangeList.get(1).getClinicName());
			diagnosis_ap_setting_jzrsnum.setText(""
					+ arrangeList.get(1).getPeopleNum());
			diagnosis_area_select_t.setChecked(arrangeList.get(1).getIsStop() == 0 ? false: true);
			arrangeId = arrangeList.get(1).getArrangeId();
		}
	}

	public void remindMesList() {
		loading.show();
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					// Requests the clinic list with the fixed argument "1"; the handler handles
					// the result under code 1.
					message.obj = appContext
							.getSiteList(appContext, "1" + "");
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
	 * Sends the arrangement, address id and people count; the result comes back to the handler as
	 * code 2.
	 */
	public void saveDoctor(final String arrangeId, final String addressId,
			final String peopleNum) {
		loading.show();
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					message.obj = appContext.addDoctor(appContext, arrangeId,
							addressId, peopleNum);
					message.what = 2;
				} catch (Exception e) {
					message.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}.start();
	}
	
	/**
	 * Sends the stop flag for one arrangement; the result comes back as code 3 and only produces a
	 * toast.
	 */
	public void stopDoctor(final String arrangeId, final String type) {
		loading.show();
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					message.obj = appContext.stopDoctor(DiagnosisAPSettingActivity.this, arrangeId, type);
					message.what = 3;
				} catch (Exception e) {
					message.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the clinic picker started with request code 0 is handled here. Its name and id go
		// into the currently selected half, and the displayed clinic name is updated.
		if (0 == requestCode && resultCode == RESULT_OK) {
			if (am) {
				clinicNameAm = data.getExtras().getString("clinicName");
				addressIdAm = data.getExtras().getString("addressId");
			} else {
				clinicNamePm = data.getExtras().getString("clinicName");
				addressIdPm = data.getExtras().getString("addressId");
			}
			areName.setText(data.getExtras().getString("clinicName"));
		}
	}
}
