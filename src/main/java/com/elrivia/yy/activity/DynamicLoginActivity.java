/*
 * Runs a phone-number-and-SMS-code login screen. Typing exactly 11 characters unlocks the get-code
 * button, which sends the SMS request on a background thread. The result comes back as message 2
 * to the handler, which starts a 60-second countdown that locks the phone field. The login button
 * validates the input and fetches the user state on another thread (message 3). The handler then
 * either shows a review or registration dialog, or calls doLogin to start MsfService. The login
 * result arrives as the "com.android.qq.is_login_success" broadcast, which saves the credentials
 * and opens MainActivity.
 */
package com.elrivia.yy.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.MessagesEntity;
import com.elrivia.yy.entity.UserStateEntity;
import com.elrivia.yy.service.MsfService;
import com.elrivia.yy.ui.AlertDialog;
import com.elrivia.yy.ui.LoadingDialog;
import com.elrivia.yy.ui.PreferencesUtils;
import com.elrivia.yy.ui.ToastUtil;
import com.elrivia.yy.utils.LogUtils;
import com.elrivia.yy.utils.NetUtils;
import com.elrivia.yy.utils.PhoneManager;
import com.elrivia.yy.utils.VerificationUtils;

public class DynamicLoginActivity extends BaseActivity implements View.OnClickListener{
	
	private Button get_code_bt;
	private EditText user_tel,verification_code;
	private ImageView clear_img;
	private Button login_btn,fast_regist_btn;
	private TextView get_into_troubles;
	private LoadingDialog loading;
	/**
	 * Countdown built in initView, started only after a successful SMS reply and cancelled in
	 * onDestroy.
	 */
	private TimeCount time;
	/**
	 * Overwritten from the input fields on every click; the handler and receiver read them later,
	 * so they hold whatever was typed at the last click or broadcast.
	 */
	private String tel,sure_code;
	private UserStateEntity entity;
	private AppContext appContext;
	/**
	 * Stays null if reading the device address throws; both doLogin and the receiver then skip the
	 * login steps that need it.
	 */
	private String mac;
	PhoneManager phoneManager = null;
	private AlertDialog alertDialog;
	private String state;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_login);
		initView();
		initReceiver();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// The application object is fetched again only if the field was never set.
		if(appContext == null){
			appContext = (AppContext)getApplication();
		}
	}

	private void initView(){
		appContext = (AppContext)getApplication();
		// Catching here lets the screen finish building even when the phone manager or its address
		// lookup fails, including trim() on a null address.
		try {
			phoneManager = PhoneManager.initializePhoneManager(this);
			mac = phoneManager.getLocalMac().trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		loading = new LoadingDialog(this);
		loading.setLoadText("努力处理中...");
		loading.setCanceledOnTouchOutside(false);
		// 60000 ms total with 1000 ms ticks gives one onTick per second for the resend label.
		time = new TimeCount(60000, 1000);
		user_tel = (EditText) findViewById(R.id.user_tel);
		user_tel.setHint("请输入手机号");
		get_code_bt = (Button) findViewById(R.id.get_code_bt);
		clear_img = (ImageView) findViewById(R.id.clear_img);
		verification_code = (EditText) findViewById(R.id.verification_code);
		login_btn = (Button) findViewById(R.id.login_btn);
		fast_regist_btn = (Button) findViewById(R.id.fast_regist_btn);
		get_into_troubles = (TextView) findViewById(R.id.get_into_troubles);
		get_code_bt.setOnClickListener(this);
		// The button stays inert until the phone watcher sees an 11-character entry.
		get_code_bt.setClickable(false);
		clear_img.setOnClickListener(this);
		login_btn.setOnClickListener(this);
		fast_regist_btn.setOnClickListener(this);
		get_into_troubles.setOnClickListener(this);
		user_tel.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Only the length is checked here: "1380013800" (10 chars) keeps the button off,
				// and the number's format is validated by VerificationUtils on click.
				if (TextUtils.isEmpty(s) || s.length() != 11) {
					clear_img.setVisibility(View.GONE);
					get_code_bt.setClickable(false);
					get_code_bt.setBackgroundResource(R.drawable.invite_doctor_get_code_normal_shape);
				} else {
					clear_img.setVisibility(View.VISIBLE);
					get_code_bt.setBackgroundResource(R.drawable.forget_pass_style);
					get_code_bt.setClickable(true);
				}
			}
		});
		verification_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Five or more non-space characters only hides the keyboard; it does not submit
				// the login.
				if(s.toString().trim().length() >=5){
					//只需要隐藏键盘
					LogUtils.LOG_D(DynamicLoginActivity.class, "隐藏软键盘");
					hideSoftInputView();
				}
			}
		});
	}
	
	private BroadcastReceiver receiver;
	private void initReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Any matching broadcast ends the wait started by the login button, whether it
				// reports success or failure.
				if(loading.isShowing()){
					loading.dismiss();
				}
				if(intent.getAction().equals("com.android.qq.is_login_success")){
					//获取登录框中的账号和密码信息
					if(user_tel != null && verification_code != null){
						// The fields are read again, because the user may have edited them since
						// the click that started login.
						tel = user_tel.getText().toString().trim();
						sure_code = verification_code.getText().toString().trim();
					}
					boolean isLoginSuccess = intent.getBooleanExtra("isLoginSuccess", false);
					if(isLoginSuccess){
						// All three values must be present; if any is empty, a success broadcast
						// only dismisses the loading dialog.
						if(!TextUtils.isEmpty(tel) && !TextUtils.isEmpty(sure_code) && !TextUtils.isEmpty(mac)){
							appContext.setProperty("user.tel", tel);
							appContext.setProperty("user.password", sure_code);
							PreferencesUtils.putSharePre(appContext, "username", tel);
							// The preference stores the fixed marker "sure" rather than the code,
							// while the code itself goes into the application property above.
							PreferencesUtils.putSharePre(appContext, "sure_code", "sure");
							PreferencesUtils.putSharePre(appContext, "mac", mac);
							Intent intent2 = new Intent(appContext,MainActivity.class);
							startActivity(intent2);
							// Sent after MainActivity is started so listeners can refresh contact
							// data for the newly logged-in user.
							sendBroadcast(new Intent("constact_data_update"));
						}
					}else{
						ToastUtil.showShortToast(appContext, "登录失败，请检您的网络是否正常以及用户名和密码是否正确");
					}
				}
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.android.qq.is_login_success");
		// The export flag overload exists from API 33; RECEIVER_NOT_EXPORTED restricts delivery to
		// broadcasts sent from within this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, mFilter);
		}
	}
	@Override
	public void onClick(View v) {
		// Both fields are captured before dispatch, so every branch and any later handler message
		// share the same values.
		tel = user_tel.getText().toString().trim();
		sure_code = verification_code.getText().toString().trim();
		switch (v.getId()) {
		case R.id.get_code_bt:
			// Any invalid or empty number ends with a dialog and focus back on the phone field,
			// and no request is sent.
			if (!VerificationUtils.isMobileNO(tel) || TextUtils.isEmpty(tel)) {
				if(loading.isShowing()){
					loading.dismiss();
				}
				alertDialog = new com.elrivia.yy.ui.AlertDialog(DynamicLoginActivity.this);
				alertDialog.setAlertTitle("请输入正确的手机号！");
				alertDialog.setNoText("确定");
				user_tel.requestFocus();
			}else{
				// The loading dialog is shown before the network check and dismissed again if
				// there is no connection.
				loading.show();
				if(NetUtils.isNetworkAvailable(this)){
					smsSending(tel);
				}else{
					if(loading.isShowing()){
						loading.dismiss();
					}
					Toast.makeText(DynamicLoginActivity.this, getResources().getString(R.string.set_request_error), Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.clear_img:
			user_tel.setText("");
			break;
		case R.id.login_btn:
			// Checks run in order (empty number, bad format, empty code), and only the first
			// failure is reported, with focus moved to the field concerned.
			if (tel.equals("")) {
				alertDialog = new com.elrivia.yy.ui.AlertDialog(DynamicLoginActivity.this);
				alertDialog.setAlertTitle("请输入您的手机号！");
				alertDialog.setNoText("确定");
				user_tel.requestFocus();
			} else if (!VerificationUtils.isMobileNO(tel)) {
				alertDialog = new com.elrivia.yy.ui.AlertDialog(DynamicLoginActivity.this);
				alertDialog.setAlertTitle("请输入正确的手机号！");
				alertDialog.setNoText("确定");
				user_tel.requestFocus();
			} else if (TextUtils.isEmpty(sure_code)) {
				alertDialog = new com.elrivia.yy.ui.AlertDialog(DynamicLoginActivity.this);
				alertDialog.setAlertTitle("请输入验证码！");
				alertDialog.setNoText("确定");
				verification_code.requestFocus();
			} else {
				if(NetUtils.isNetworkAvailable(this)){
					// The dialog stays up through message 3 when doLogin starts the service, and
					// it is closed by the receiver when the result broadcast arrives.
					loading.show();
					getUserState(tel);
				}else{
					if(loading.isShowing()){
						loading.dismiss();
					}
					Toast.makeText(DynamicLoginActivity.this, getResources().getString(R.string.set_request_error), Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.fast_regist_btn:
			Intent intent = new Intent(DynamicLoginActivity.this, RigesterActivity.class);
			startActivity(intent);
			break;
		case R.id.get_into_troubles:
			Intent trouble_intent = new Intent(DynamicLoginActivity.this,LoginTroubleActivity.class);
			startActivity(trouble_intent);
			break;
		default:
			break;
		}
	}
	
	/** 短信发送线程 **/
	public void smsSending(final String tel) {
		new Thread() {
			public void run() {
				// If appContext is null the message goes out with what 0, which handleMessage's
				// default branch ignores.
				Message message = new Message();
				try {
					if (appContext != null) {
						message.obj = appContext.sendSms(DynamicLoginActivity.this, tel, "1");
						message.what = 2;
					}
				} catch (Exception e) {
					message.obj = e;
					message.what = -1;
					e.printStackTrace();
				}
				// The message is always sent, so the result or exception is handed to the handler
				// on the main thread.
				handler.sendMessage(message);
			}
		}.start();
	}
	
	public void getUserState(final String tel){
		new Thread(){
			public void run() {
				Message message = new Message();
				try {
					if (appContext != null) {
						message.obj = appContext.getUserState(DynamicLoginActivity.this, tel, "1");
						message.what = 3;
					}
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
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread and can touch views. Codes: 2 is the SMS reply, 3 is the user state, -1 is any
	 * exception from either worker.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// On reply code "0000" the phone number is stored and AuthNameActivity opens;
			// otherwise the server's error text is shown.
			case 1:
				if(loading.isShowing()){
					loading.dismiss();
				}
				MessagesEntity mm = (MessagesEntity) msg.obj;
				if (mm != null) {
					if ("0000".equals(mm.getCode())) {
						Intent intent = new Intent(DynamicLoginActivity.this, AuthNameActivity.class);
						appContext.setProperty("user.tel", tel);
						startActivity(intent);
					} else {
						Toast.makeText(DynamicLoginActivity.this, mm.getErrorMsg(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(DynamicLoginActivity.this, getResources().getString(R.string.no_request_error), Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				if(loading.isShowing()){
					loading.dismiss();
				}
				MessagesEntity me = (MessagesEntity) msg.obj;
				if(me != null){
					if ("0000".equals(me.getCode())) {
						// The resend countdown starts only when the server accepts the SMS request
						// with "0000".
						time.start();
					} else {
						Toast.makeText(DynamicLoginActivity.this, me.getErrorMsg(),Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(DynamicLoginActivity.this, "网络异常！",Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				// Kept in a field so the dialog listeners created below run against the latest
				// state reply.
				entity = (UserStateEntity)msg.obj;
				if(entity != null){
					if("0000".equals(entity.getCode())){
						// State "2" shows a notice whose only button opens CommitApplyActivity.
						if("2".equals(entity.getState())){
							if(loading.isShowing()){
								loading.dismiss();
							}
							alertDialog = new com.elrivia.yy.ui.AlertDialog(DynamicLoginActivity.this);
							alertDialog.setAlertTitle("您的资质正在审核中，审核通过后将会以短信形式告知！");
							alertDialog.setNoText("确定");
							alertDialog.setClickListenerNo(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(DynamicLoginActivity.this,CommitApplyActivity.class);
									startActivity(intent);
									alertDialog.dismiss();
								}
							});
						}else if(entity.getState().equals("3")){
							if(loading.isShowing()){
								loading.dismiss();
							}
							// State "3" asks whether to fill in the details now: "是" opens
							// AuthNameActivity with the number, "否" just closes the dialog.
							alertDialog = new com.elrivia.yy.ui.AlertDialog(DynamicLoginActivity.this,"您还没有填写认证信息，填写后审核通过即可登录，是否现在去填写？");
							alertDialog.setNoText("否");
							alertDialog.setOkText("是");
							alertDialog.setClickListenerNo(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if(loading.isShowing()){
										loading.dismiss();
									}
									alertDialog.dismiss();
								}
							});
							alertDialog.setClickListenerOk(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(DynamicLoginActivity.this,AuthNameActivity.class);
									intent.putExtra("tel", tel);
									startActivity(intent);
									alertDialog.dismiss();
								}
							});
						}else{
							// Any other state with code "0000" proceeds to the service login while
							// the loading dialog stays visible.
							doLogin(tel, sure_code);
						}
					}else{
						if(loading.isShowing()){
							loading.dismiss();
						}
						Toast.makeText(DynamicLoginActivity.this, entity.getErrorMsg(), Toast.LENGTH_LONG).show();
					}
				}else{
					if(loading.isShowing()){
						loading.dismiss();
					}
					Toast.makeText(DynamicLoginActivity.this, getResources().getString(R.string.no_request_error), Toast.LENGTH_SHORT).show();
				}
				break;
			case -1:
				if(loading.isShowing()){
					loading.dismiss();
				}
				Toast.makeText(DynamicLoginActivity.this, getResources().getString(R.string.no_request_error), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Saves the username and device address, then hands the code to MsfService through the
	 * "sure_code" extra; the outcome comes back through the broadcast receiver.
	 */
	private void doLogin(String tel,String sure_code) {
		if(TextUtils.isEmpty(tel)){
			ToastUtil.showShortToast(appContext, "请输入您的手机号");
		}else{
			if(!TextUtils.isEmpty(mac)){
				PreferencesUtils.putSharePre(appContext, "username", tel);
				PreferencesUtils.putSharePre(appContext, "mac", mac);
				Intent intent = new Intent(this, MsfService.class);
				intent.putExtra("sure_code", sure_code);
				startService(intent);
			}else{
				// Without a device address no service is started, so the dialog is closed here or
				// it would stay up.
				if(loading.isShowing()){
					loading.dismiss();
				}
				ToastUtil.showShortToast(appContext, "无法获取设备信息，请稍后重试");
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(loading != null){
			loading.dismiss();
		}
		// Pairs with the registration in initReceiver; leaving it registered would leak the
		// receiver past the activity's life.
		unregisterReceiver(receiver);
		// Cancelling stops later ticks from changing views of a destroyed activity.
		time.cancel();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	public void hideSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE)); 
		// Skips the call when the window's soft input mode already asks for a hidden keyboard.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {  
			// A window token is needed to hide the keyboard, and with no focused view there is
			// none to use.
			if (getCurrentFocus() != null)  
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * During the countdown the phone field and the get-code button are locked; onFinish restores
	 * them based on the current number.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {  
			super(millisInFuture, countDownInterval);
		}
		
		@Override  
		public void onFinish() {
			user_tel.setEnabled(true);
			user_tel.requestFocus();
			user_tel.setHint("请输入手机号");
			// The field is re-read because it was disabled during the count, and the button is
			// re-enabled only for an 11-character entry, as in the watcher.
			tel = user_tel.getText().toString().trim();
			get_code_bt.setText("获取验证码");
			if(!TextUtils.isEmpty(tel) && tel.length() == 11){
				get_code_bt.setClickable(true);
				get_code_bt.setBackgroundResource(R.drawable.forget_pass_style);
			}else{
				get_code_bt.setClickable(false);
				get_code_bt.setBackgroundResource(R.drawable.invite_doctor_get_code_normal_shape);
			}
		}
		
		@Override  
		public void onTick(long millisUntilFinished){
			get_code_bt.setBackgroundResource(R.drawable.invite_doctor_get_code_normal_shape);
			get_code_bt.setClickable(false);
			// Integer division makes the label whole seconds; for example 59400 ms remaining gives
			// "重新发送(59)".
			get_code_bt.setText("重新发送("+millisUntilFinished /1000+")");
			user_tel.setEnabled(false);
			user_tel.setHint("请于"+millisUntilFinished/1000+"秒后重新输入");
		}  
	}
}
