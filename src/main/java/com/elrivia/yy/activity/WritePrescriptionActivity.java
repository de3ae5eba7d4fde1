/*
 * Lets a doctor write medication advice for one patient, whose id arrives in the "id" extra. On
 * creation it loads the patient's details and the fee list on worker threads. Each request posts a
 * Message whose what code (1, 2, 3, 8 or -1 on exception) selects a branch of the shared handler.
 * Entries are added or edited in PrescriptionDetailActivity under request code 1 and merged back
 * in onActivityResult. The save button checks the diagnosis, the offline-diagnosis checkbox and
 * the fee before it submits the joined detail ids. The handler closes the screen with RESULT_OK
 * once the server answers "0000".
 */
package com.elrivia.yy.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.adapter.PrescriptionAdapter;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.ChargeSettingEntity;
import com.elrivia.yy.entity.ChargeSettingListEntity;
import com.elrivia.yy.entity.DoctorEntity;
import com.elrivia.yy.entity.MessagesEntity;
import com.elrivia.yy.entity.PatientInfoEntity;
import com.elrivia.yy.entity.PrescriptionDetailEntity;
import com.elrivia.yy.entity.PrescriptionEntity;
import com.elrivia.yy.entity.PrescriptionListsEntity;
import com.elrivia.yy.ui.AlertDialog;
import com.elrivia.yy.ui.LoadingDialog;
import com.elrivia.yy.ui.MyListView;
import com.elrivia.yy.ui.PreferencesUtils;
import com.elrivia.yy.ui.ToastUtil;
import com.elrivia.yy.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 填写用药建议
 * 
 */
public class WritePrescriptionActivity extends BaseActivity implements View.OnClickListener {

	private EditText diagnosis_resul;
	private EditText prescription_price;
	private TextView patient_msg;
	private ImageView case_img;
	private ImageView write_prescription_img;
	private ImageView agreen_img;
	private ImageView agreen_img_ok;

	private Button save_btn;

	/**
	 * Holds one of the two Integer objects stored as view tags. While it is the same object as
	 * agreen_img's tag, the offline-diagnosis box counts as unchecked.
	 */
	private Integer tag;

	private String mResultDesc;  //诊断结果

	private RelativeLayout write_prescription_rl;
	private RelativeLayout add_prescription_rl;
	private RelativeLayout price_rl;

	private MyListView prescription_list;

	private PrescriptionAdapter adapter;

	/**
	 * Backs the adapter through setList after every change. The add button refuses new entries
	 * once this holds three.
	 */
	private List<PrescriptionDetailEntity> list = new ArrayList<PrescriptionDetailEntity>();

	private LoadingDialog loading;

	private String userId;

	private String sex;
	private String isPregnant;

	private PatientInfoEntity patientInfoEntity;

	private LinearLayout data_ll;
	private LinearLayout prescription_no_data;

	private AppContext appContext;

	private AlertDialog alertDialog;

	/**
	 * Entry taken out of the list while it is edited. onActivityResult puts it back at
	 * mEditingPosition unless the edit returns RESULT_OK.
	 */
	private PrescriptionDetailEntity mEditingEntry;

	private int mEditingPosition;
	
	/**
	 * Read from preferences in init. If it or mCityName is empty, the doctor's info is fetched and
	 * cached by handler case 8.
	 */
	private String mAreaCode;   //地区编码
	
	private String mCityName;  //城市名
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_prescription);
		// init must run first, because it reads userId and creates the loading dialog that both
		// requests show.
		init();
		getPatientPersionInfo(userId);
		setChargeList();
	}

	private void init() {
		appContext=(AppContext) getApplication();
		loading = new LoadingDialog(this);
		loading.setLoadText("努力加载中...");
		loading.setCanceledOnTouchOutside(false);
		userId = getIntent().getStringExtra("id");
		findViewById(R.id.left_icon).setOnClickListener(this);
		findViewById(R.id.back_img).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_txt)).setText("用药建议");
		case_img = (ImageView) findViewById(R.id.case_img);
		case_img.setVisibility(View.VISIBLE);
		case_img.setOnClickListener(this);
		patient_msg = (TextView) findViewById(R.id.patient_msg);
		diagnosis_resul = (EditText) findViewById(R.id.diagnosis_resul);
		write_prescription_img = (ImageView) findViewById(R.id.write_prescription_img);
		write_prescription_img.setOnClickListener(this);
		write_prescription_rl = (RelativeLayout) findViewById(R.id.write_prescription_rl);
		write_prescription_rl.setOnClickListener(this);
		prescription_list = (MyListView) findViewById(R.id.prescription_list);
		adapter = new PrescriptionAdapter(WritePrescriptionActivity.this, list,2);
		prescription_list.setAdapter(adapter);
		price_rl = (RelativeLayout) findViewById(R.id.price_rl);
		
		
		agreen_img = (ImageView) findViewById(R.id.agreen_img);
		agreen_img_ok = (ImageView) findViewById(R.id.agreen_img_ok);
		// The drawable ids act only as marker values. tag starts as agreen_img's object, so the
		// box begins unchecked.
		agreen_img_ok.setTag(R.drawable.agreen_ok_img);
		agreen_img.setTag(R.drawable.agreen_bg);
		tag = (Integer) agreen_img.getTag();
		agreen_img.setOnClickListener(this);
		agreen_img_ok.setOnClickListener(this);
		save_btn = (Button) findViewById(R.id.save_btn);
		save_btn.setOnClickListener(this);
		add_prescription_rl = (RelativeLayout) findViewById(R.id.add_prescription_rl);
		add_prescription_rl.setOnClickListener(this);
		data_ll = (LinearLayout) findViewById(R.id.data_ll);
		prescription_price = (EditText) findViewById(R.id.prescription_price);
		
		prescription_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the same detail screen as the add button, with request code 1, but passes
				// the selected entry and an edit title.
				Intent update_intent = new Intent(WritePrescriptionActivity.this, PrescriptionDetailActivity.class);
				Bundle bundle = new Bundle();
				update_intent.putExtra("id", userId);
				update_intent.putExtra("sex", sex);
				update_intent.putExtra("isPregnant", isPregnant);
				bundle.putSerializable("prescription", (Serializable) list.get(position));
				update_intent.putExtra("title", "修改用药建议");
				update_intent.putExtras(bundle);
				startActivityForResult(update_intent, 1);
				// The entry is removed from the list while it is edited. If the edit returns
				// RESULT_OK, the returned prescriptions are appended at the end rather than at the
				// old position.
				mEditingEntry = list.get(position);
				mEditingPosition = position;
				list.remove(position);
				adapter.setList(list);
			}
		});

		prescription_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

				// Deletion happens only when the dialog's OK listener runs. position is final so
				// that the listener can use it.
				alertDialog = new AlertDialog(WritePrescriptionActivity.this, "您确定要删除该条用药建议？");
				alertDialog.setNoText("否");
				alertDialog.setOkText("是");
				alertDialog.setClickListenerOk(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						list.remove(position);
						adapter.setList(list);
						// Once the last entry is removed, the layout goes back to the empty state:
						// only the "write advice" row stays visible, and the price row and save
						// button are hidden.
						if (adapter.isEmpty() && list.size() == 0) {
							data_ll.setVisibility(View.GONE);
							add_prescription_rl.setVisibility(View.GONE);
							write_prescription_rl.setVisibility(View.VISIBLE);
							price_rl.setVisibility(View.GONE);
							save_btn.setVisibility(View.GONE);
						}
					}
				});

				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;
			}
		});
		
		mAreaCode = PreferencesUtils.getStringSp(this, "areaCode");
		mCityName = PreferencesUtils.getStringSp(this, "CityName");
		if (TextUtils.isEmpty(mAreaCode) || TextUtils.isEmpty(mCityName)) {

			loadingDoctorAreaCode();
		}

	}

	/**
	 * Created on the main thread, so messages posted from the worker threads are handled on the UI
	 * thread. Each case dismisses the loading dialog if it is showing.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Any request that threw ends up here. The exception sits in msg.obj but only a
			// generic toast is shown.
			case -1:
				if (loading.isShowing()) {
					loading.dismiss();
				}
				Toast.makeText(WritePrescriptionActivity.this, getResources().getString(R.string.no_request_error), Toast.LENGTH_LONG).show();
				break;
			case 1:
				if (loading.isShowing()) {
					loading.dismiss();
				}
				if (msg.obj != null) {
					MessagesEntity messages = (MessagesEntity) msg.obj;
					patientInfoEntity = (PatientInfoEntity) messages;
					if ("0000".equals(patientInfoEntity.getCode())) {
						sex = patientInfoEntity.getSex();
						// Server sex codes are mapped to display text: "2" to 女 and "1" to 男. Any
						// other value is shown as received.
						if ("2".equals(sex)) {
							sex = "女";
						} else if ("1".equals(sex)) {
							sex = "男";
						}

						isPregnant = patientInfoEntity.getIsPregnant();

						// Both "0" and null become two spaces. The padding keeps the last three
						// characters of the line blank, so the red span below colours nothing.
						if ("0".equals(isPregnant)) {
							isPregnant = "  ";
						} else if ("1".equals(isPregnant)) {
							isPregnant = "孕妇";
						} else if (isPregnant == null) {
							isPregnant = "  ";
						}
						String str = patientInfoEntity.getName() + "   " + sex + "  " + patientInfoEntity.getAge() + "岁" + "   " + isPregnant;
						SpannableStringBuilder builder = new SpannableStringBuilder(str);
						ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#b03d3d"));
						ForegroundColorSpan commSpan = new ForegroundColorSpan(getResources().getColor(R.color.comment_text_color));
						// The last three characters are coloured red and the rest get the comment
						// colour. For a pregnant patient the line ends with "   孕妇", so one space
						// plus 孕妇 are red.
						builder.setSpan(commSpan, 0, str.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						builder.setSpan(redSpan, str.length() - 3, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						patient_msg.setText(builder);
					} else {
						Toast.makeText(WritePrescriptionActivity.this, patientInfoEntity.getErrorMsg(), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(WritePrescriptionActivity.this, getResources().getString(R.string.no_request_error), Toast.LENGTH_LONG).show();
				}

				break;
			case 2:
				if (loading.isShowing()) {
					loading.dismiss();
				}
				if (msg.obj != null) {
					MessagesEntity messages_entity = (MessagesEntity) msg.obj;
					PrescriptionEntity pre_entity = (PrescriptionEntity) messages_entity;
					// Only code "0000" counts as a saved record. The result is then reported to
					// the caller and the screen closes, and any other code shows the server's
					// error message.
					if ("0000".equals(pre_entity.getCode())) {
						setResult(RESULT_OK);
						finish();
					} else {
						Toast.makeText(WritePrescriptionActivity.this, pre_entity.getErrorMsg(), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(WritePrescriptionActivity.this, getResources().getString(R.string.no_request_error), Toast.LENGTH_LONG).show();
				}
				break;
			case 3:
				if (loading.isShowing()) {
					loading.dismiss();
				}
				if (msg.obj != null) {
					MessagesEntity messages_me = (MessagesEntity) msg.obj;
					ChargeSettingListEntity me = (ChargeSettingListEntity) messages_me;
					if ("0000".equals(me.getCode())) {
						List<ChargeSettingEntity> price_list = me.getList();
						if (price_list != null && !price_list.isEmpty()) {
							// Only the first charge setting is used to prefill the fee. An empty
							// or null list leaves the field as it was.
							prescription_price.setText(price_list.get(0).getPrice());
						}
					} else {
						Toast.makeText(WritePrescriptionActivity.this, me.getErrorMsg(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(WritePrescriptionActivity.this, getResources().getString(R.string.no_request_error), Toast.LENGTH_LONG).show();
				}
				break;
			case 8:
				if (loading.isShowing()) {
					loading.dismiss();
				}
				if (msg.obj != null) {
					DoctorEntity doctorEntity = (DoctorEntity) msg.obj;
					// The address and area code are written to preferences separately, each only
					// when it is non-empty. A failure here shows nothing to the user.
					if (doctorEntity != null && "0000".equals(doctorEntity.getCode())) {
						if (!TextUtils.isEmpty(doctorEntity.getAddress())) {
							PreferencesUtils.putStringSp(WritePrescriptionActivity.this, "CityName", doctorEntity.getAddress());
						}
						if (!TextUtils.isEmpty(doctorEntity.getAreaCode())) {
							PreferencesUtils.putStringSp(WritePrescriptionActivity.this, "areaCode", doctorEntity.getAreaCode());
						}
					}
				}
				break;

			}
		};
	};

	public void loadingDoctorAreaCode() {
		// Runs without showing the loading dialog. The result arrives as handler case 8.
		new Thread() {

			@Override
			public void run() {
				Message message = new Message();
				try {
					message.obj = appContext.doctorInfo(WritePrescriptionActivity.this);
					message.what = 8;
				} catch (Exception e) {
					message.obj = e;
					message.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}.start();

	}

	public void setChargeList() {
		loading.show();
		// The fee list arrives as handler case 3, which prefills prescription_price.
		new Thread() {

			@Override
			public void run() {
				Message message = new Message();
				try {
					message.obj = appContext.getRecipeChargeList(WritePrescriptionActivity.this);
					message.what = 3;
				} catch (Exception e) {
					message.obj = e;
					message.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}.start();
	}
	
	/**
	 * The diagnosis text is read before the key check so that the empty test below sees the
	 * current input.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		mResultDesc = diagnosis_resul.getText().toString().trim();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Leaves at once only when there are no entries and no diagnosis. Otherwise it asks
			// for confirmation and finishes only when 放弃 is chosen.
			if (list.size() <= 0&& TextUtils.isEmpty(mResultDesc)) {
				finish();
			} else {
				alertDialog = new AlertDialog(WritePrescriptionActivity.this,"是否放弃开用药建议？");
				alertDialog.setNoText("继续编辑");
				alertDialog.setOkText("放弃");
				alertDialog.setClickListenerOk(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
						alertDialog.dismiss();
					}
				});
			}
			// Consumes the back key in both branches, so the system never finishes the activity on
			// its own.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		mResultDesc = diagnosis_resul.getText().toString().trim();
		String prePrice = prescription_price.getText().toString().trim();
		switch (v.getId()) {
		case R.id.save_btn:
			
			// Builds a list with a trailing comma, for example "12,34," from ids 12 and 34.
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < list.size(); i++) {
				sb.append(list.get(i).getDetailId() + ",");
			}
			String preDetailId = sb.toString();
			
			
			if (patientInfoEntity == null) {
				alertDialog = new AlertDialog(this);
				alertDialog.setAlertTitle("该患者还未填写基本信息！");
				alertDialog.setNoText("确定");
			}
			
			// A blank diagnosis stops the save and moves focus to that field.
			if (mResultDesc == null || TextUtils.isEmpty(mResultDesc)|| "".equals(mResultDesc)){
				alertDialog = new AlertDialog(this);
				alertDialog.setAlertTitle("请填写病情判断！");
				alertDialog.setNoText("确定");
				diagnosis_resul.requestFocus();
				break;
			}

			// Compares object identity. This works because tag always holds one of the exact
			// objects returned by the two views' getTag calls.
			if (tag == agreen_img.getTag()) {
				
				alertDialog = new AlertDialog(this);
				alertDialog.setAlertTitle("请确认并勾选该患者是否事前已进行过线下诊断！");
				alertDialog.setNoText("确定");
			} else {
				if (prePrice.equals("") || prePrice == null || TextUtils.isEmpty(prePrice)) {
					alertDialog = new AlertDialog(this);
					alertDialog.setAlertTitle("诊疗费不能为空！");
					alertDialog.setNoText("确定");
					prescription_price.requestFocus();
					break;
				} else {
					// The substring drops the trailing comma, so "12,34," becomes "12,34". With no
					// entries lastIndexOf gives -1, which Math.max raises to 0, so an empty string
					// is sent.
					savePrescriptiondata(mResultDesc, userId, preDetailId.substring(0, Math.max(0, preDetailId.lastIndexOf(","))), prePrice);
				}
			}

			break;
		case R.id.agreen_img:
			// Checking the box shows the tick image and moves tag to its object, which lets the
			// save pass the confirmation check.
			agreen_img_ok.setVisibility(View.VISIBLE);
			tag = (Integer) agreen_img_ok.getTag();
			break;
		case R.id.agreen_img_ok:
			agreen_img_ok.setVisibility(View.GONE);
			tag = (Integer) agreen_img.getTag();
			break;
		case R.id.add_prescription_rl:
		case R.id.write_prescription_rl:
		case R.id.write_prescription_img:
			
			// Three entries is the limit: a size of 3 or more only shows a toast.
			if (list.size()>2) {
				ToastUtil.showShortToast(WritePrescriptionActivity.this, "最多支持添加3条用药建议！");
			}else {
				Intent detail_intent = new Intent(this, PrescriptionDetailActivity.class);
				detail_intent.putExtra("id", userId);
				detail_intent.putExtra("sex", sex);
				detail_intent.putExtra("isPregnant", isPregnant);
				detail_intent.putExtra("title", "添加用药建议");
				startActivityForResult(detail_intent, 1);
			}
			
			break;
		case R.id.left_icon:
			
			LogUtils.LOG_D(WritePrescriptionActivity.class, "mResultDesc="+mResultDesc);
			// Same exit rule as the hardware back key: confirmation is asked only when there are
			// entries or a diagnosis.
			if (list.size() <= 0&& TextUtils.isEmpty(mResultDesc)) {
				finish();
			} else {
				alertDialog = new AlertDialog(WritePrescriptionActivity.this,"是否放弃开用药建议？");
				alertDialog.setNoText("继续编辑");
				alertDialog.setOkText("放弃");
				alertDialog.setClickListenerOk(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
						alertDialog.dismiss();
					}
				});
			}
			
			break;
		
		case R.id.case_img:
			Intent case_intent = new Intent(this, HistoryCaseActivity.class);
			case_intent.putExtra("id", userId);
			startActivity(case_intent);
			break;
		}
	}

	/**
	 * 保存方剂单
	 * 
	 * @param resultDesc
	 *            疾病描述
	 * @param userId
	 *            患者id
	 * @param preDetailId
	 *            方剂id
	 */

	private void savePrescriptiondata(final String resultDesc, final String userId, final String preDetailId, final String prePrice) {
		// The save result arrives as handler case 2. Success finishes the activity with RESULT_OK.
		loading.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				try {
					// Sends the diagnosis, patient id, comma-joined detail ids and fee, followed
					// by the fixed values "3" and "".
					msg.obj = appContext.savePrescriptiondata(WritePrescriptionActivity.this, resultDesc, userId, preDetailId, prePrice,"3","");
					msg.what = 2;
				} catch (Exception e) {
					msg.obj = e;
					msg.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Runs after onActivityResult, so entries just returned from the detail screen switch the
	 * layout to the filled state. It never hides those views again; that is done only by the
	 * delete listener.
	 */
	protected void onResume() {
		super.onResume();
		hideSoftInputView();
		if (!adapter.isEmpty() && list != null) {
			data_ll.setVisibility(View.VISIBLE);
			add_prescription_rl.setVisibility(View.VISIBLE);
			write_prescription_rl.setVisibility(View.GONE);
			price_rl.setVisibility(View.VISIBLE);
			save_btn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The result arrives as handler case 1, which builds the coloured patient line and keeps sex
	 * and isPregnant for later detail-screen intents.
	 */
	private void getPatientPersionInfo(final String userId) {
		loading.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				try {
					message.obj = appContext.getPatientPersionInfo(WritePrescriptionActivity.this,userId);
					message.what = 1;
				} catch (Exception e) {
					message.obj = e;
					message.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}).start();

	}

	public void hideSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE));
		// The keyboard is hidden only when the window's soft input mode is not already
		// STATE_HIDDEN and some view has focus.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // With RESULT_OK every returned prescription is appended. Otherwise an entry taken out
		 // for editing is reinserted.
		 if (resultCode == RESULT_OK && requestCode==1) {
		  Bundle extras = data.getExtras();
		  PrescriptionListsEntity prescriptions = (PrescriptionListsEntity) extras.getSerializable("prescriptions");
		  list.addAll(prescriptions.getList());
		  adapter.setList(list);
		 } else if (requestCode == 1 && mEditingEntry != null) {
		  // Math.min keeps the index in range. For example, with position 2 and a list now of size
		  // 1, the entry goes back at index 1.
		  list.add(Math.min(mEditingPosition, list.size()), mEditingEntry);
		  adapter.setList(list);
		 }
		 // Clears the edit marker after every request-code-1 result, so a later cancelled add
		 // cannot reinsert an old entry.
		 if (requestCode == 1) {
		  mEditingEntry = null;
		 }
	}
}
