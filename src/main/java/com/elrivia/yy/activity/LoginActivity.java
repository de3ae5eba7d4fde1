/*
 * Handles the login screen. It checks that account and password are entered, saves the username to
 * preferences, shows a loading dialog that can't be cancelled and starts MsfService with the
 * password. The outcome comes back as a broadcast carrying a boolean "isLoginSuccess" extra.
 * Success stores the username and password as app properties and opens MainActivity; failure shows
 * a toast. The receiver is registered in onCreate and unregistered in onDestroy. mHandler, when it
 * receives what 1, inserts or updates the medicine list in the local database and then opens
 * MainActivity the same way.
 */
package com.elrivia.yy.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.db.MedicineDao;
import com.elrivia.yy.entity.MedicineInfoEntity;
import com.elrivia.yy.entity.MedicineListEntity;
import com.elrivia.yy.service.MsfService;
import com.elrivia.yy.ui.LoadingDialog;
import com.elrivia.yy.ui.PreferencesUtils;
import com.elrivia.yy.ui.ToastUtil;

import java.util.List;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {
	private LoadingDialog loading;
	private BroadcastReceiver receiver;
	private Button loginBtn;
	private EditText account, userPass;
	private TextView registered, forgetPass;
	private AppContext appContext;
	private String username, pwd;
	/**
	 * 本地药品数据库
	 */
	private MedicineDao medicineDao;
	/**
	 * 保存本地药品数据是否完成
	 */
	private boolean insertMedicineFinish=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		init();
		initReceiver();
	}

	private void init() {
		appContext = (AppContext) getApplication();
		medicineDao = new MedicineDao(this);
		account = (EditText) findViewById(R.id.edit_login_name);
		userPass = (EditText) findViewById(R.id.edit_login_pw);
		registered = (TextView) findViewById(R.id.tv_registered);
		forgetPass = (TextView) findViewById(R.id.forget_pass);
		loginBtn = (Button) findViewById(R.id.bt_sns_login);
		loading = new LoadingDialog(this);
		loading.setLoadText("登录中...");
		// The loading dialog can't be closed by the user. Only the login broadcast or mHandler's
		// save path dismisses it.
		loading.setCancelable(false);
		loading.setCanceledOnTouchOutside(false);
		username = PreferencesUtils.getSharePreStr(this, "username");
		// Pre-fills the account field with the username saved by an earlier doLogin, unless the
		// stored value is the empty string.
		if(!"".equals(username)){
			account.setText(username);
		}
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doLogin();
			}

		});

		registered.setOnClickListener(new View.OnClickListener() {// 注册

					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent(LoginActivity.this,
								RigesterActivity.class);
						mIntent.putExtra("activity_name", "RigesterActivity");
						startActivity(mIntent);

					}
				});
		forgetPass.setOnClickListener(new View.OnClickListener() {// 找回密码

					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent(LoginActivity.this,
								RetrievePassActivity.class);
						mIntent.putExtra("activity_name", "RigesterActivity");
						startActivity(mIntent);
					}
				});
	}

	private void initReceiver() {
		/** 创建广播接收器 ，接收service发回的数据 */
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// 获得Action
				String action = intent.getAction();
				// Only this action is handled, and the filter below registers only this action.
				if (action.equals("com.android.qq.is_login_success")) {
					if (loading.isShowing()) {
						loading.dismiss();
					}
					boolean isLoginSuccess = intent.getBooleanExtra(
							"isLoginSuccess", false);
					if (isLoginSuccess) {
						appContext.setProperty("user.tel",username);
						appContext.setProperty("user.password",pwd);
						Intent intent2 = new Intent(appContext,MainActivity.class);
						startActivity(intent2);
					} else {
						ToastUtil.showShortToast(appContext,
								"登录失败，请检您的网络是否正常以及用户名和密码是否正确");
					}

				}
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.android.qq.is_login_success");
		// On API 33 and above the receiver is registered as not exported, so other apps'
		// broadcasts for this action aren't delivered.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, mFilter);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy, pairing with the registration in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 登录方法
	 */
	private void doLogin() {
		// Raw field text is used without trimming, so surrounding spaces count toward
		// non-emptiness and are sent as typed.
		username = account.getText().toString();
		pwd = userPass.getText().toString();
		if (TextUtils.isEmpty(username)) {
			ToastUtil.showShortToast(appContext, "请输入您的账号");
			return;
		}
		if (TextUtils.isEmpty(pwd)) {
			ToastUtil.showShortToast(appContext, "请输入您的密码");
			return;
		}
			// 用户名存到xml文件中（密码不明文保存）
			PreferencesUtils.putSharePre(appContext, "username", username);
			// Shown until the result broadcast arrives. The service is told the password through
			// the "sure_code" extra.
			loading.show();
			Intent intent = new Intent(LoginActivity.this, MsfService.class);
			intent.putExtra("sure_code", pwd); // 无短信验证码时，聊天登录密码为 "(密码)" + mac
			LoginActivity.this.startService(intent);
	}
	
	/**
	 * 保存药品数据并进入主界面
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				//保存数据
				case 1:
					MedicineListEntity medicineData = (MedicineListEntity) msg.obj;
					// A null entity or a code other than "0000" is ignored. An empty list saves
					// nothing and doesn't navigate or dismiss the dialog.
					if (null != medicineData&&"0000".equals(medicineData.getCode())) {
						if (!medicineData.getList().isEmpty()) {
							List<MedicineInfoEntity> medicineLists = medicineData.getList();
							for (MedicineInfoEntity medicineInfo : medicineLists) {
								// Each server entry is copied field by field into a new entity
								// before being saved.
								MedicineInfoEntity medicine=new MedicineInfoEntity();
								medicine.setDetailId(medicineInfo.getDetailId());
								medicine.setDrugName(medicineInfo.getDrugName());
								medicine.setFristLeter(medicineInfo.getFristLeter());
								medicine.setSpell(medicineInfo.getSpell());
								medicine.setDisableDrug(medicineInfo.getDisableDrug());
								medicine.setPregnantDisable(medicineInfo.getPregnantDisable());
								medicine.setIsHavePoison(medicineInfo.getIsHavePoison());
								medicine.setDecoctMin(medicineInfo.getDecoctMin());
								medicine.setDecoctMax(medicineInfo.getDecoctMax());
								medicine.setDecoctMethod(medicineInfo.getDecoctMethod());
								medicine.setPillsMin(medicineInfo.getPillsMin());
								medicine.setPillsMax(medicineInfo.getPillsMax());
								medicine.setPillsNum(medicineInfo.getPillsNum());
								medicine.setPillsMethod(medicineInfo.getPillsMethod());
								// detailId decides between insert and update, so loading the same
								// list again replaces rows instead of duplicating them.
								if (!medicineDao.isContent(medicine.getDetailId())) {
									medicineDao.insertMedicine(medicine);
								}else{
									medicineDao.updateMedicine(medicine);
								}
							}
							// Runs only after every entry has been saved. It then dismisses the
							// dialog, stores the credentials and opens MainActivity, the same
							// steps as a successful login broadcast.
							insertMedicineFinish=true;
							if(insertMedicineFinish){
								if (loading.isShowing()) {
									loading.dismiss();
								}
								appContext.setProperty("user.tel",username);
								appContext.setProperty("user.password",pwd);
								Intent intent2 = new Intent(appContext,MainActivity.class);
								startActivity(intent2);
							}
						}
					}
					break;
				case -1:
					// what -1 shows a generic system-error toast and leaves the dialog as it is.
					Toast.makeText(LoginActivity.this, "系统异常！", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
}
