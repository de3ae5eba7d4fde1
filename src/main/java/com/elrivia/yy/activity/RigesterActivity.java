/*
 * Invitation-based sign-up: the user enters a phone number, an invitation code and an SMS
 * verification code, ticks the agreement, and submits. One click handler reads all three inputs
 * and then dispatches on the view id. The SMS request and the registration request run on
 * background threads and post a Message to the main-thread handler with what set to 2 or 1, or -1
 * on an exception. A successful registration stores the phone number and opens AuthNameActivity. A
 * successful send starts a 60-second countdown that locks the resend button and the phone field.
 * Leaving with any input filled asks for confirmation.
 */
package com.elrivia.yy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.MessagesEntity;
import com.elrivia.yy.ui.AlertDialog;
import com.elrivia.yy.ui.LoadingDialog;
import com.elrivia.yy.ui.PreferencesUtils;
import com.elrivia.yy.utils.VerificationUtils;

/**
 * 医生邀请注册
 */
public class RigesterActivity extends BaseActivity implements View.OnClickListener{
	private TextView title_txt ;
	private LinearLayout back;
	private AppContext appContext;
	private ImageView clear_img;
	private EditText phone_num; //电话
	private EditText invite_code; //邀请码
	private EditText verification_code; //确认码
	private String tel,invitation_code,sure_code; //电话 ，邀请码  确认码
	private TimeCount time ;
	private Button resend_bt ; //重发
	private ImageView agreen_img; //同意协议
	private Button regist_btn ; // 注册按钮
	private int count;
	private TextView userArgument; //用户协议
	private AlertDialog alertDialog;
	private LoadingDialog loading;
	private ImageView agreen_img_ok;
	/**
	 * Holds the tag of whichever agreement image was last chosen. agreen_img's tag means not
	 * agreed and agreen_img_ok's tag means agreed, and the submit check compares against
	 * agreen_img's tag.
	 */
	private Integer tag;
	private ImageView back_img;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loading.isShowing()) {//关闭加载进度条
				loading.dismiss();
			}
			switch (msg.what) {
			case 1:
				// Only registerTwo posts what 1 with a result, so the cast expects a
				// MessagesEntity here.
				MessagesEntity m = (MessagesEntity) msg.obj;
				if (m != null) {
					if ("0000".equals(m.getCode())) {
						Intent intent = new Intent(RigesterActivity.this,AuthNameActivity.class);
						intent.putExtra("tel", tel);
						// The phone number is stored twice under the same key "user.tel": once in
						// the app's properties and once through PreferencesUtils.
						appContext.setProperty("user.tel", tel);
						PreferencesUtils.putSharePre(appContext, "user.tel", tel);
						startActivity(intent);
					} else {
						Toast.makeText(RigesterActivity.this, m.getErrorMsg(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(RigesterActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				MessagesEntity me = (MessagesEntity) msg.obj;
				if (me != null) {
					if ("0000".equals(me.getCode())) {
						// Starting the countdown disables the phone field, so the number the code
						// was sent to stays fixed until the timer ends.
						time.start();
						alertDialog = new AlertDialog(RigesterActivity.this);
						alertDialog.setAlertTitle("验证码已发送！");
						alertDialog.setNoText("确定");
						return;
					}else {
						Toast.makeText(RigesterActivity.this, me.getErrorMsg(), Toast.LENGTH_LONG).show();
					}
				}else {
					Toast.makeText(RigesterActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
				}
				break;
			case 9:
				MessagesEntity mes = (MessagesEntity) msg.obj;
				if (mes != null) {
					if ("0000".equals(mes.getCode())) {
						return;
					} else {
						Toast.makeText(RigesterActivity.this, mes.getErrorMsg(), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(RigesterActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
				}
			case -1:
				Toast.makeText(RigesterActivity.this, "系统异常！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		init();
	}
	
	private void init() {
		loading = new LoadingDialog(this);//新建提示加载框
		loading.setLoadText("努力处理中...");//设置处理中的提示语句。
		loading.setCanceledOnTouchOutside(false);
		appContext = (AppContext) getApplication();
		back = (LinearLayout) findViewById(R.id.left_icon);
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		title_txt = (TextView) findViewById(R.id.title_txt);
		title_txt.setText("用户注册");
		phone_num = (EditText) findViewById(R.id.phone_num);
		clear_img = (ImageView) findViewById(R.id.clear_img);
		clear_img.setOnClickListener(this);
		verification_code = (EditText) findViewById(R.id.verification_code);
		invite_code = (EditText) findViewById(R.id.invite_code);
		resend_bt = (Button) findViewById(R.id.resend_bt);
		agreen_img = (ImageView) findViewById(R.id.agreen_img);
		agreen_img_ok = (ImageView) findViewById(R.id.agreen_img_ok);
		// Each image is tagged with its own drawable id so that tag can record the agreement
		// state. Copying agreen_img's tag below means the agreement starts unticked.
		agreen_img_ok.setTag(R.drawable.agreen_ok_img);
		agreen_img.setTag(R.drawable.agreen_bg);
		tag = (Integer) agreen_img.getTag();
		Log.i("test", "tag="+tag);
		userArgument = (TextView) findViewById(R.id.user_argument);
		regist_btn = (Button) findViewById(R.id.regist_btn);
		time = new TimeCount(60000, 1000);//验证码倒计时
		
		back.setOnClickListener(this);
		resend_bt.setOnClickListener(this);
		agreen_img.setOnClickListener(this);
		agreen_img_ok.setOnClickListener(this);
		userArgument.setOnClickListener(this);
		regist_btn.setOnClickListener(this);
		phone_num.addTextChangedListener(new TextWatcher() {           //手机号输入监听
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				tel = phone_num.getText().toString().trim();
				// The watcher enables the resend button only for input of exactly 11 characters
				// after trimming. For example, a 10-digit number hides the clear icon and restores
				// the normal background.
				if (TextUtils.isEmpty(tel)||tel.length()!=11) {
					clear_img.setVisibility(View.GONE);
					resend_bt.setBackgroundResource(R.drawable.invite_doctor_get_code_normal_shape);
				}else{
					clear_img.setVisibility(View.VISIBLE);
					resend_bt.setBackgroundResource(R.drawable.forget_pass_style);
					resend_bt.setClickable(true);
				}
			}
		});
	}
	/**
	 *点击回退键提示用户退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
			// Back exits at once only when tel, invitation_code and sure_code are all empty;
			// otherwise the confirmation dialog's OK button finishes the activity.
			if (TextUtils.isEmpty(tel)&&TextUtils.isEmpty(invitation_code)&&TextUtils.isEmpty(sure_code)) {
				finish();
			}else {
				alertDialog = new AlertDialog(this,"确定退出注册界面？");
				alertDialog.setClickListenerOk(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						alertDialog.dismiss();
					}
				});
			}
			// Returning true consumes the back key, so the default handling does not also finish
			// the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		// All three inputs are re-read on every click, whatever view was clicked, so the
		// back-button check and registration both use the current text.
		invitation_code = invite_code.getText().toString().trim(); // 获取邀请码
		sure_code = verification_code.getText().toString().trim(); // 获取确认码
		tel = phone_num.getText().toString().trim(); //获取手机号码
		Log.i("test", "tel= "+tel+"  platformCode= "+invitation_code+"  user_type= 1  code="+sure_code);
		switch (v.getId()) {
		case R.id.regist_btn:
			
			// Checks run in order and stop at the first failure, focusing the field at fault:
			// empty phone, a phone rejected by VerificationUtils, empty invitation code, empty
			// verification code, then the agreement.
			if (tel.equals("")) {
				alertDialog = new AlertDialog(this);
				alertDialog.setAlertTitle("请输入您的手机号！");
				alertDialog.setNoText("确定");
				phone_num.requestFocus();
				break;
			}else if (!VerificationUtils.isMobileNO(tel)) {
				alertDialog = new AlertDialog(this);
				alertDialog.setAlertTitle("请输入正确的手机号！");
				alertDialog.setNoText("确定");
				phone_num.requestFocus();
				break;
			}else if (invitation_code.equals("")) {
				alertDialog = new AlertDialog(this);
				alertDialog.setAlertTitle("请输入邀请码！");
				alertDialog.setNoText("确定");
				invite_code.requestFocus();
				break;
			}else if ( TextUtils.isEmpty(sure_code)) {
				alertDialog = new AlertDialog(this);
				alertDialog.setAlertTitle("请输入验证码！");
				alertDialog.setNoText("确定");
				verification_code.requestFocus();
				break;
			
			}else if (tag == (Integer) agreen_img.getTag()) {
				alertDialog = new AlertDialog(this);
				alertDialog.setAlertTitle("请阅读服务协议并勾选！");
				alertDialog.setNoText("确定");
			} else {
				// registerTwo shows the loading dialog itself before starting its thread.
				registerTwo(tel,invitation_code,sure_code);
			}
			break;
		case R.id.clear_img:
			phone_num.setText("");
			break;
		// Ticking shows the checked image over the box and switches tag to agreen_img_ok's tag;
		// the untick branch below reverses both.
		case R.id.agreen_img: //用户协议：亮
			agreen_img_ok.setVisibility(View.VISIBLE);
			tag = (Integer) agreen_img_ok.getTag();
			Log.i("test", "agreen_img.getTag()=="+tag);
			break;
		case R.id.agreen_img_ok: //用户协议：暗
			agreen_img_ok.setVisibility(View.GONE);
			tag = (Integer) agreen_img.getTag();
			break;
		case R.id.user_argument: //服务协议
			Intent agrreenment_intent = new Intent(this, AgreementActivity.class);
			// The current invitation code goes to AgreementActivity under the key "invatationNo".
			agrreenment_intent.putExtra("invatationNo", invitation_code);
			startActivity(agrreenment_intent);
			break;
		case R.id.resend_bt:
			// This check uses VerificationUtils.isMobileNO rather than the watcher's 11-character
			// rule, so the button can look enabled and still refuse to send.
			if(VerificationUtils.isMobileNO(tel)){
				loading.show();
				smsSending(tel); //发送短信
			}else{
				alertDialog = new AlertDialog(this);
				alertDialog.setAlertTitle("请输入正确的手机号！");
				alertDialog.setNoText("确定");
				phone_num.requestFocus();
			}
			
			break;
		case R.id.left_icon:

			if (TextUtils.isEmpty(tel)&&TextUtils.isEmpty(invitation_code)&&TextUtils.isEmpty(sure_code)) {
				finish();
			}else {
				alertDialog = new AlertDialog(this,"确定退出注册界面？");
				alertDialog.setClickListenerOk(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						alertDialog.dismiss();
					}
				});
			}
			break;
		default:
			break;
		}
	}
	public void resetText() {
		invite_code.setText("");
		// Clearing phone_num triggers the text watcher, which hides the clear icon and restores
		// the button's normal background.
		phone_num.setText("");
		verification_code.setText("");
		agreen_img_ok.setVisibility(View.GONE);
	}

	public void registerTwo(final String tel,final String platformCode,final String code) {
		loading.show();
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					// The "1" is the user type, matching the log line in onClick. The what value 1
					// sends the result to the registration branch.
					message.obj = appContext.registeredTwo(RigesterActivity.this,tel,platformCode,"1", code);
					message.what = 1;
				} catch (Exception e) {
					message.obj = e;
					message.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	//验证码时间倒计时
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onTick(long millisUntilFinished) {
			resend_bt.setBackgroundResource(R.drawable.invite_doctor_get_code_normal_shape);
			resend_bt.setClickable(false);
			// Whole seconds are shown, so 42300 ms left displays as 42.
			resend_bt.setText("重新发送(" + millisUntilFinished / 1000 + ")");
			phone_num.setEnabled(false);
			phone_num.setHint("请于"+millisUntilFinished / 1000+"秒后重新输");
		}
		@Override
		public void onFinish() {
			phone_num.setEnabled(true);
			phone_num.requestFocus();
			phone_num.setHint("请输入手机号");
			tel = phone_num.getText().toString().trim(); //获取手机号码
			resend_bt.setText("获取验证码");
			if (TextUtils.isEmpty(tel)||tel.length()!=11) {
				resend_bt.setClickable(false);
				resend_bt.setBackgroundResource(R.drawable.invite_doctor_get_code_normal_shape);
			}else{
				resend_bt.setClickable(true);
				resend_bt.setBackgroundResource(R.drawable.forget_pass_style);
				}
		}
	}
	
	/**
	 * 获取短信验证码
	 * @param tel
	 */
	public void smsSending(final String tel) {
		new Thread() {  
	        public void run() {  
	            Message message = new Message();  
	            try {  
	                // The what value 2 sends this result to the SMS branch of the handler; "1" is
	                // passed through unchanged.
	                message.obj = appContext.sendSms(RigesterActivity.this,tel, "1");
	                message.what = 2;
	            } catch (Exception e) {  
	                message.obj = e;  
	                message.what = -1;
	                e.printStackTrace();
	            }  
	            handler.sendMessage(message);
	        }
		}.start();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks after the activity is destroyed, because onTick and
		// onFinish change its views.
		time.cancel();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
}
