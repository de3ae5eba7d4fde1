/*
 * Collects an ID card number before a withdrawal. The finish button checks that the number is
 * non-empty and 18 characters long. BindingSid then sends it through AppContext on a background
 * thread, and mHandler receives the result on the main thread. On a 0000 reply it opens
 * WithdrawalActivity, forwarding the keyongjinqian extra this activity was started with.
 */
package com.elrivia.yy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.MessagesEntity;
import com.elrivia.yy.ui.AlertDialog;
import com.elrivia.yy.ui.LoadingDialog;

/**
 * 提现设置
 */
public class WithdrawSettingActivity extends Activity implements
		View.OnClickListener {

	private LoadingDialog loading;
	private AppContext appContext;
	private AlertDialog alertDialog;
	private EditText idCard_et;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_setting);
		init();
	}

	private void init() {
		appContext = (AppContext) getApplication();
		loading = new LoadingDialog(this);
		loading.setLoadText("努力加载中...");
		loading.setCanceledOnTouchOutside(false);
		findViewById(R.id.back_img).setVisibility(View.VISIBLE);
		findViewById(R.id.left_icon).setOnClickListener(this);
		((TextView) findViewById(R.id.title_txt)).setText("提现设置");
		idCard_et = (EditText) findViewById(R.id.idCard_et);
		findViewById(R.id.finish_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String idCard = idCard_et.getText().toString().trim();
		switch (v.getId()) {
		case R.id.finish_btn:// 完成
			// Empty input and any length other than 18 each set up an AlertDialog and refocus the
			// field; a 17-character entry, for example, is rejected, and only an 18-character
			// value reaches BindingSid.
			if (TextUtils.isEmpty(idCard) || "".equals(idCard) || idCard == null) {
				alertDialog = new AlertDialog(this);
				alertDialog.setAlertTitle("请输入身份证号！");
				alertDialog.setNoText("确定");
				idCard_et.requestFocus();
			} else if (idCard.length() != 18) {
				alertDialog = new AlertDialog(this);
				alertDialog.setAlertTitle("请输入正确身份证号！");
				alertDialog.setNoText("确定");
				idCard_et.requestFocus();
			} else {
				// 绑定账号
				BindingSid(idCard);
			}
			break;
		case R.id.left_icon:
			finish();
			break;
		default:
			break;
		}
	}

	public void BindingSid(String sid) {
		loading.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// what 1 carries the MessagesEntity and what -1 carries the thrown exception; the
				// handler reads obj only in case 1.
				Message message = new Message();
				try {
					MessagesEntity mEntity;
					mEntity = appContext.BindingSid(WithdrawSettingActivity.this, sid);
					message.obj = mEntity;
					message.what = 1;
				} catch (Exception e) {
					message.obj = e;
					message.what = -1;
					e.printStackTrace();
				}
				mHandler.sendMessage(message);
			}
		}).start();
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// In both result cases the dialog is dismissed only if it is still showing.
				if (loading.isShowing()) {
					loading.dismiss();
				}
				if (msg.obj != null) {
					// Only code 0000 moves on; a non-null reply with any other code leaves the
					// screen unchanged and shows no message.
					if ("0000".equals(((MessagesEntity) msg.obj).getCode())) {
						Intent intent = new Intent(WithdrawSettingActivity.this,WithdrawalActivity.class);
						// Passes the available amount on unchanged from this activity's own
						// intent, so WithdrawalActivity can check the requested sum against it.
						intent.putExtra("keyongjinqian", getIntent().getStringExtra("keyongjinqian"));
						startActivity(intent);
					}
				} else {
					Toast.makeText(WithdrawSettingActivity.this,
							getResources().getString(R.string.no_request_error),
							Toast.LENGTH_LONG).show();
				}
				break;
			case -1:
				if (loading.isShowing()) {
					loading.dismiss();
				}
				Toast.makeText(WithdrawSettingActivity.this,
						getResources().getString(R.string.no_request_error),
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

}
