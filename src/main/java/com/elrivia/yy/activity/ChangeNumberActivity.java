/*
 * Changes the bound mobile number in two steps: request an SMS code for the typed number, then
 * submit the password, new number and code. Each network call runs on its own new thread and posts
 * a Message to the handler. what 2 carries the SMS result, 1 the update result, and -1 an
 * exception. After a code is sent, a 60-second TimeCount locks the code button. On a "0000" update
 * reply, the number kept in the field tel is saved as the "user.tel" property and the "username"
 * preference, and the screen closes.
 */
package com.elrivia.yy.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.MessagesEntity;
import com.elrivia.yy.ui.LoadingDialog;
import com.elrivia.yy.ui.PreferencesUtils;
import com.elrivia.yy.utils.VerificationUtils;

public class ChangeNumberActivity extends BaseActivity implements View.OnClickListener {
	private EditText password,phoneNumber,verificationCode;
	private Button changeBtn,verificationGetCode,verificationGetCodeRe;
	private AppContext appContext;
	private LinearLayout back;
	private String old_tel;
	private LoadingDialog  loading;
	/**
	 * Started only when the SMS reply code is "0000"; cancelled in onDestroy so ticks stop
	 * touching views after the activity is gone.
	 */
	private TimeCount time;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every reply, errors included, first closes the loading dialog. The check matters
			// because the update path never shows it.
			if (loading.isShowing()) {
				loading.dismiss();
			}
			switch (msg.what) {
			case -1:
				Toast.makeText(ChangeNumberActivity.this, "系统异常！", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				MessagesEntity user = (MessagesEntity) msg.obj;
				if (user != null) {
					if ("0000".equals(user.getCode())) {
						Toast.makeText(ChangeNumberActivity.this, "更改手机号码成功！",
								Toast.LENGTH_SHORT).show();
						// tel is the field set in onClick right before updateTel, so it holds the
						// number that was submitted.
						appContext.setProperty("user.tel", tel);
						PreferencesUtils.putSharePre(appContext, "username", tel); // 聊天账号随手机号更换
						finish();
					} else {
						Toast.makeText(ChangeNumberActivity.this,
								user.getErrorMsg(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ChangeNumberActivity.this, "网络异常！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				MessagesEntity me = (MessagesEntity) msg.obj;
			// A non-"0000" reply shows the server's code and message, followed by a generic error
			// toast; the countdown is not started.
			if ("0000".equals(me.getCode())) {
				time.start();
				Toast.makeText(ChangeNumberActivity.this, "验证码已发送", Toast.LENGTH_LONG).show();

			} else {
				Toast.makeText(ChangeNumberActivity.this,
						me.getCode() + me.getErrorMsg(), Toast.LENGTH_LONG).show();
				Toast.makeText(ChangeNumberActivity.this, "系统异常！", Toast.LENGTH_SHORT).show();
			}
				break;
			default:
				
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_number);
		init();
	}

	private void init() {
		loading = new LoadingDialog(this);
		loading.setLoadText("努力处理中...");
		loading.setCanceledOnTouchOutside(false);
		appContext = (AppContext) getApplication();
		// 60000 ms total in 1000 ms steps; each tick shows whole seconds left.
		time = new TimeCount(60000, 1000);
		findViewById(R.id.left_icon).setOnClickListener(this);
		findViewById(R.id.back_img).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_txt)).setText("更改手机号码");
		password=(EditText)findViewById(R.id.change_password);
		phoneNumber=(EditText)findViewById(R.id.change_phone_number);
	
		verificationCode=(EditText)findViewById(R.id.verification_code);
		verificationGetCode=(Button)findViewById(R.id.verification_get_code);
	 
		verificationGetCode.setOnClickListener(this);
		
		changeBtn=(Button)findViewById(R.id.change_btn);
		changeBtn.setOnClickListener(this);

		phoneNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				old_tel=phoneNumber.getText().toString().trim();
				// Only exactly 11 trimmed characters make the button clickable with the active
				// style. Other lengths change only the background and leave clickability as it
				// was.
				if (!TextUtils.isEmpty(old_tel) && old_tel.length() == 11) {
					verificationGetCode
							.setBackgroundResource(R.drawable.forget_pass_style);
					verificationGetCode.setClickable(true);
				} else {
					verificationGetCode
							.setBackgroundResource(R.drawable.invite_doctor_get_code_normal_shape);
				}
			}
		});
	}

	/**
	 * Checks password, number presence, number format, then code, in that order. The first failure
	 * shows a toast, focuses that field and returns false; true only when all four pass.
	 */
	public boolean verification(String pass,String tel,String code){
		boolean is = false;
		if(VerificationUtils.isNull(password, pass)){
			Toast.makeText(this, "请输入密码！", Toast.LENGTH_LONG).show();
			password.setFocusableInTouchMode(true);
			password.requestFocus();
		}else if(VerificationUtils.isNull(phoneNumber, tel)){
			Toast.makeText(this, "请输入手机号！", Toast.LENGTH_LONG).show();
			phoneNumber.setFocusableInTouchMode(true);
			phoneNumber.requestFocus();
		}else if(!VerificationUtils.isMobileNO(tel)){
			Toast.makeText(this, "请输入正确的手机号！", Toast.LENGTH_LONG).show();
			phoneNumber.setFocusableInTouchMode(true);
			phoneNumber.requestFocus();
		}else if(VerificationUtils.isNull(verificationCode, code)){
			Toast.makeText(this, "请输入验证码！", Toast.LENGTH_LONG).show();
			verificationCode.setFocusableInTouchMode(true);
			verificationCode.requestFocus();
		}else{
			is = true;			
		}
		return is;
	}
	
	public void smsSending(final String tel){
		new Thread(){
			@Override
			public void run() {
				Message message = new Message();
				try {
					// Runs on the worker thread; the reply or the thrown exception travels to the
					// handler in message.obj.
					message.obj = appContext.sendSms(ChangeNumberActivity.this,tel,"3");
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
	
	/**
	 * Same thread-and-handler pattern as smsSending, but reports with what 1 and shows no loading
	 * dialog.
	 */
	public void updateTel(final String pass,final String tel,final String code,final String type){
		new Thread(){
			@Override
			public void run() {
				Message message = new Message();
				try {
					message.obj = appContext.updateBindingTel(ChangeNumberActivity.this, pass, tel, code, type);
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
	/**
	 * Kept as a field because the handler reads it once the update reply arrives.
	 */
	private String tel;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.verification_get_code:
			String	tel01 = phoneNumber.getText().toString().trim();
			if (!VerificationUtils.isMobileNO(tel01)) {
				Toast.makeText(this, "请输入正确的手机号！", Toast.LENGTH_LONG).show();
				phoneNumber.setFocusableInTouchMode(true);
				phoneNumber.requestFocus();
				// After an invalid number the button stays unclickable until the text watcher sees
				// 11 characters again.
				verificationGetCode.setClickable(false);
			} else {
				loading.show();
				smsSending(tel01);
			}
			break;
		case R.id.change_btn:
			String passw = password.getText().toString().trim();
			tel = phoneNumber.getText().toString().trim();
			String code = verificationCode.getText().toString().trim();
			String type = "1";
			if(verification(passw, tel, code)){
				// The call is made only when verification passes; each tap starts a new request
				// thread.
				updateTel(passw, tel, code, type);//修改手机号码
			}
			break;
		case R.id.left_icon:
			finish();
			break;
		default:
			break;
		}
		

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		time.cancel();
	}
	/**
	 * While running, each tick keeps the button disabled and shows the remaining seconds, e.g.
	 * 37000 ms becomes "37"; onFinish restores the label and clickability.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			verificationGetCode
					.setBackgroundResource(R.drawable.forget_pass_style);
			verificationGetCode.setClickable(false);
			verificationGetCode.setText(millisUntilFinished / 1000 + "秒后可重新发送");
		}

		@Override
		public void onFinish() {
			verificationGetCode.setText("重获验证码");
			verificationGetCode.setClickable(true);
			verificationGetCode
					.setBackgroundResource(R.drawable.forget_pass_style);
		}
	}
}
