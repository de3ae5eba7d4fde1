/*
 * Collects a phone number as the first step of password recovery and asks the server, through
 * AppContext, to send a verification code. On success it moves on to RetrievePassTwoActivity. The
 * request runs on a worker thread and reports back through handler, which closes the loading
 * dialog and, based on the result, shows a toast or opens the next screen.
 */
package com.elrivia.yy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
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
import com.elrivia.yy.utils.VerificationUtils;

// 找回密码的第一步界面
public class RetrievePassActivity extends BaseActivity {

	private AppContext appContext;

	private LoadingDialog loading;

	private Button registGetcode;
	private LinearLayout back;
	private EditText userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_pass);
		init();
	}

	private void init() {
		loading = new LoadingDialog(this);
		loading.setLoadText("努力处理中...");
		loading.setCanceledOnTouchOutside(false);
		appContext = (AppContext) getApplication();
		back = (LinearLayout) findViewById(R.id.back);
		userName = (EditText) findViewById(R.id.phone_num);
		registGetcode = (Button) findViewById(R.id.regist_getcode);

		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}// end onClick
		});//end setOnClickListener

		registGetcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tel = userName.getText().toString().trim();
				// Only numbers accepted by VerificationUtils.isMobileNO start a request. The
				// dialog is shown before the thread starts so it covers the wait, and tapping
				// outside cannot dismiss it.
				if (VerificationUtils.isMobileNO(tel)) {
					loading.show();
					smsSending(tel);
				} else {
					Toast.makeText(RetrievePassActivity.this, "请输入正确的手机号码！", Toast.LENGTH_LONG)
							.show();
				}
			}
		});
	}

	/**
	 * 发送验证码
	 * */
	public void smsSending(final String tel) {
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				try {
					message.obj = appContext.smsSending(
							RetrievePassActivity.this, tel, "2");
					// what 1 marks a returned result, which may still be null; -1 marks an
					// exception, which is placed in obj.
					message.what = 1; //可在handle中处理返回信息了
				} catch (Exception e) {
					message.obj = e;
					message.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(message);//调用handle
			}
		}.start();
	}

	/**
	 * 接收bean
	 * */
	@SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (loading.isShowing()) {
				loading.dismiss();
			}
			switch (msg.what) {
			case -1:
				Toast.makeText(RetrievePassActivity.this, "系统异常！",
						Toast.LENGTH_LONG).show();
				break;
			default:
				if (msg.what == 1) {
					MessagesEntity me = (MessagesEntity) msg.obj;
					if (me != null) {
						// "0000" is the success code; any other code is shown together with the
						// server's error message.
						if ("0000".equals(me.getCode())) {
							Toast.makeText(RetrievePassActivity.this, "验证码已发送",
									Toast.LENGTH_LONG).show();
							Intent mIntent = new Intent(
									RetrievePassActivity.this,
									RetrievePassTwoActivity.class);
							mIntent.putExtra("activity_name",
									"RetrievePassActivity");
							// Reads the field's current text again instead of reusing the number
							// passed to smsSending. The next screen receives it as "tel", with
							// "activity_name" naming this screen, and this screen finishes so Back
							// does not return to it.
							String tel = userName.getText().toString().trim();
							mIntent.putExtra("tel", tel);
							startActivity(mIntent);
							finish();
						} else {
							Toast.makeText(RetrievePassActivity.this,
									me.getCode() + me.getErrorMsg(),
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(RetrievePassActivity.this, "网络连接异常！",
								Toast.LENGTH_LONG).show();
					}
				}
			}// end switch
		}// end handlerMessage
	};// end handler

}
