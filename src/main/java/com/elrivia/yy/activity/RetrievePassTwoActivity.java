/*
 * Second step of a password reset: it reads the phone number from the launching intent, starts a
 * 60-second resend lock at once, and lets the user request a new SMS code or submit that code with
 * a new password. Both requests run on a new background thread and post a Message to the handler.
 * Its what field marks which call finished: 1 for the code, 2 for the reset, -1 for an exception.
 * The handler runs on the main thread, closes the loading dialog, and then restarts the countdown,
 * opens the login screen, or shows the error.
 */
package com.elrivia.yy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.MessagesEntity;
import com.elrivia.yy.ui.LoadingDialog;

/**
 * The handler field is created while the activity is constructed on the main thread, so messages
 * sent to it from worker threads are handled on the main thread.
 */
public class RetrievePassTwoActivity extends BaseActivity{
	private AppContext appContext;
	private String tel;
	private EditText userPass;
    private EditText registCode;
    private Button registGetcode;
    private Button register;
    private LoadingDialog loading;
    private LinearLayout back;
    private TimeCount time;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loading.isShowing()) {//关闭加载进度条
				loading.dismiss();
			}
			// Only a MessagesEntity result reaches the switch; an exception object posted by a
			// worker thread fails the instanceof test and shows the network-error toast instead.
			MessagesEntity me = msg.obj instanceof MessagesEntity ? (MessagesEntity) msg.obj : null;
			if (me != null) {
				switch (msg.what) {
				case 1:
					if ("0000".equals(me.getCode())) {
						// A successful send restarts the 60-second lock on the resend button.
						time.start();
						Toast.makeText(RetrievePassTwoActivity.this,"验证码已发送",Toast.LENGTH_LONG).show();
						return;
					}else {
						Toast.makeText(RetrievePassTwoActivity.this,
								me.getCode() + me.getErrorMsg(),Toast.LENGTH_LONG).show();
					}
					break;
				case 2:
					if("0000".equals(me.getCode())){
						//重置密码成功跳转登录页面
						Intent intent =new Intent(RetrievePassTwoActivity.this,LoginActivity.class);
						startActivity(intent);
						// finish removes this screen from the back stack, so backing out of the
						// login screen does not return to a reset that has already completed.
						finish();
						return;
					}else {
						Toast.makeText(RetrievePassTwoActivity.this,
								me.getCode() + me.getErrorMsg(),Toast.LENGTH_LONG).show();
					}
					break;
				case -1:
					Toast.makeText(RetrievePassTwoActivity.this,
    						"系统异常！", Toast.LENGTH_LONG).show();
    				break;
				}
			} else {
				Toast.makeText(RetrievePassTwoActivity.this,
						"网络异常！", Toast.LENGTH_LONG).show();
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_pass_two);
		init();
		// The launcher must supply a "tel" extra, because getExtras() returns null when there are
		// no extras. The countdown starts here, so the resend button stays locked for the first
		// minute.
		tel=this.getIntent().getExtras().getString("tel");
		time.start();
	}
	private void init() {
		loading = new LoadingDialog(this);//新建提示加载框
		loading.setLoadText("努力处理中...");//设置处理中的提示语句。
		loading.setCanceledOnTouchOutside(false);
		appContext=(AppContext) getApplication();
		back = (LinearLayout) findViewById(R.id.back);
		userPass=(EditText) findViewById(R.id.password);
		registCode=(EditText) findViewById(R.id.regist_code);
		registGetcode=(Button) findViewById(R.id.regist_getcode);
		register=(Button) findViewById(R.id.register);
		// 60000 ms in total with 1000 ms ticks gives about 60 ticks, each showing the whole
		// seconds left.
		time = new TimeCount(60000, 1000);//验证码倒计时
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		registGetcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loading.show();
				smsSending(tel);//获取验证码
			}
		});
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 String pass=userPass.getText().toString().trim();
				 String rcode=registCode.getText().toString().trim();
				 // Checks run in order after trimming: the code must be exactly 4 characters, then
				 // the password 6 to 16. For example, a 5-character code is rejected before the
				 // password is looked at.
				 if(rcode.length() != 4){
					 Toast.makeText(RetrievePassTwoActivity.this,"请输入4位的验证码！", Toast.LENGTH_LONG).show();
				 }else if(pass.length() < 6 || pass.length() > 16) {
					 Toast.makeText(RetrievePassTwoActivity.this,"请输入6-16位密码！", Toast.LENGTH_LONG).show();
				 }else {
					 resetPass(rcode,pass);
				 }
			}
		});
	}
	//发送验证码
	public void smsSending(final String tel) {
		new Thread() {  
	        public void run() {  
	            Message message = new Message();  
	            try {  
	                // The what value 1 sends this result to the code branch of the handler; the
	                // string "2" is passed through unchanged.
	                message.obj = appContext.smsSending(RetrievePassTwoActivity.this,tel,"2");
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
	
	//重置密码
	public void resetPass(final String code,final String pass) {
		new Thread() {  
	        public void run() {  
	            Message message = new Message();  
	            try {  
	                // This uses the tel field set in onCreate, not any on-screen input.
	                message.obj = appContext.retrievePass(RetrievePassTwoActivity.this,tel,code,pass);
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
	 * TimeCount is created in init on the main thread, so its callbacks run there and can touch
	 * views.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture,long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onTick(long millisUntilFinished) {
			registGetcode.setBackgroundColor(Color.parseColor("#666666"));
			registGetcode.setClickable(false);
			// Integer division drops the remainder, so 59500 ms shows as 59.
			registGetcode.setText(millisUntilFinished / 1000 + "秒后可重新发送");
		}

		@Override
		public void onFinish() {
			registGetcode.setText("重获验证码");
			registGetcode.setClickable(true);
			registGetcode.setBackgroundResource(R.drawable.order_button_pay_selector);
		}
	}
}
