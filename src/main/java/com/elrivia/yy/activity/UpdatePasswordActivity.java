/*
 * Lets the user change their password. The three entered values are trimmed and checked on the UI
 * thread, then sent to AppContext.updatePwd on a background thread. The result comes back as a
 * Message to the handler on the main thread. The new password is kept in the pwd field between the
 * click and the reply, so that a success can store it as user.password before the screen closes. A
 * loading dialog covers the call from the click until the reply arrives.
 */
package com.elrivia.yy.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.UpdatePasswordEntity;
import com.elrivia.yy.ui.LoadingDialog;

public class UpdatePasswordActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout back_xgmm_button;
	private EditText update_yu_passwor, update_xin_passwor,
			update_xin_ok_passwor;
	private Button update_password_ok;
	private AppContext appContext;
	private LoadingDialog loading;
	/**
	 * Holds the trimmed new password from the last confirm click; the handler reads it only on a
	 * 0000 reply.
	 */
	private String pwd;
	private String bug_flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_password);
		init();
	}

	private void init() {
		appContext = (AppContext) getApplication();
		loading = new LoadingDialog(this);
		loading.setLoadText("努力加载中...");
		loading.setCanceledOnTouchOutside(false);
		back_xgmm_button = (LinearLayout) findViewById(R.id.back_xgmm_button);
		update_yu_passwor = (EditText) findViewById(R.id.update_yu_passwor);
		update_xin_passwor = (EditText) findViewById(R.id.update_xin_passwor);
		update_xin_ok_passwor = (EditText) findViewById(R.id.update_xin_ok_passwor);
		update_password_ok = (Button) findViewById(R.id.update_password_ok);
		update_password_ok.setOnClickListener(this);
		back_xgmm_button.setOnClickListener(this);
	}

	/**
	 * 验证密码格式
	 */
	private boolean isPassword(String yuPwd, String xinPwd, String xinQrPwd) {
		// The checks run in a fixed order and only the first failure is toasted. For example, old
		// "a" and new "a" fail as same-as-old before the confirmation is ever compared.
		boolean isPassword = false;
		if (yuPwd.equals("")) {
			Toast.makeText(this, "旧密码不能为空！", Toast.LENGTH_LONG).show();
		} else if (xinPwd.equals("")) {
			Toast.makeText(this, "新密码不能为空！", Toast.LENGTH_LONG).show();
		} else if(yuPwd.equals(xinPwd)) {
			Toast.makeText(this, "新密码不能和旧密码相同！", Toast.LENGTH_LONG).show();
		} else if (!xinPwd.equals(xinQrPwd)) {
			Toast.makeText(this, "新密码和确认密码不一致！", Toast.LENGTH_LONG).show();
		} else {
			isPassword = true;
		}
		return isPassword;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == back_xgmm_button.getId()) {
			finish();
		} else if (v.getId() == update_password_ok.getId()) {
			String yuPwd = update_yu_passwor.getText().toString().trim();
			pwd = update_xin_passwor.getText().toString().trim();
			String qrPwd = update_xin_ok_passwor.getText().toString().trim();
			if (isPassword(yuPwd, pwd, qrPwd)) {
				// qrPwd is passed as the new password; once isPassword has passed it equals pwd.
				updatePassword(yuPwd, qrPwd);
			}
		}

	}

	public void updatePassword(final String oldPassword, final String newPassword) {
		loading.show();
		new Thread() {
			public void run() {
				// what is 1 with the entity in obj when updatePwd returns, and -1 with obj left
				// null when it throws.
				Message message = new Message();
				try {
					UpdatePasswordEntity entity = appContext.updatePwd(
							UpdatePasswordActivity.this, oldPassword,
							newPassword, "1");
					message.obj = entity;
					message.what = 1;
				} catch (Exception e) {
					message.what = -1;
					e.printStackTrace();
				}
				// sendMessage hands the result to the main thread, where the dialog and toasts may
				// be touched.
				handler.sendMessage(message);
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// When updatePwd threw, obj is null, so that reply takes the else branch and ends in
			// the 网络异常 toast.
			UpdatePasswordEntity me = (UpdatePasswordEntity) msg.obj;
			loading.dismiss();
			Log.i("test", "UpdatePasswordEntity.getCode()" + (me != null ? me.getCode() : null));
			if (me != null) {
				switch (msg.what) {
				case 1:
					// 0000 is the success code; any other code is shown joined with its error
					// message, and the screen stays open.
					if ("0000".equals(me.getCode())) {
						Toast.makeText(UpdatePasswordActivity.this, "密码修改成功",
								Toast.LENGTH_LONG).show();
						appContext.setProperty("user.password", pwd); // 保存新密码
						finish();
					} else {
						Toast.makeText(UpdatePasswordActivity.this,
								me.getCode() + me.getErrorMsg(),
								Toast.LENGTH_LONG).show();
					}
					break;
				case -1:
					Toast.makeText(UpdatePasswordActivity.this,
							me.getErrorMsg(), Toast.LENGTH_LONG).show();
					break;
				default:
					Toast.makeText(UpdatePasswordActivity.this, "系统异常！请稍候再试！",
							Toast.LENGTH_LONG).show();
					break;
				}
			} else {
				Toast.makeText(UpdatePasswordActivity.this, "网络异常！",
						Toast.LENGTH_LONG).show();
			}
		}
	};

}
