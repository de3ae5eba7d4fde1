/*
 * Withdrawal form that shows the available amount passed in as keyongjinqian and checks the
 * account, name and amount fields. It sends the request through AppContext.withdrawal on a
 * background thread, and the result returns to handler on the main thread. sendData validates in a
 * fixed order: empty fields first, then the number format, then the amount against the available
 * balance. It stops at the first failure. A 0000 reply opens WithdrawalOkActivity and closes this
 * screen.
 */
package com.elrivia.yy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.elrivia.yy.entity.MessagesEntity;
import com.elrivia.yy.ui.AlertDialog;
import com.elrivia.yy.ui.LoadingDialog;
import com.elrivia.yy.utils.LogUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WithdrawalActivity extends BaseActivity implements View.OnClickListener {
	private LoadingDialog loading;
	private AppContext appContext;
	private TextView ketixian;
	private String ketixianjinqian;
	private Button withdrawal_ok;
	private EditText update_yu_passwor, update_xin_passwor,
			update_xin_ok_passwor, update_AliPaySid_passwor;
	/**
	 * These keep their values between clicks. Each is overwritten only when its field is
	 * non-empty, so a field cleared after an earlier click still sends its old value.
	 */
	private String aliPayAccount, aliPayName, price, AliPaySid;
	private AlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawal);
		init();
	}

	private void init() {
		appContext = (AppContext) getApplication();
		loading = new LoadingDialog(this);
		loading.setLoadText("努力加载中...");
		loading.setCanceledOnTouchOutside(false);
		findViewById(R.id.left_icon).setOnClickListener(this);
		findViewById(R.id.back_img).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_txt)).setText("我要提现");
		ketixianjinqian = getIntent().getStringExtra("keyongjinqian");
		withdrawal_ok = (Button) findViewById(R.id.withdrawal_ok);
		withdrawal_ok.setOnClickListener(this);
		ketixian = (TextView) findViewById(R.id.ketixian);
		LogUtils.LOG_D(WithdrawalActivity.class,
				"可提现" + "  " + getIntent().getStringExtra("keyongjinqian"));
		// With no extra, the label shows 0.0, but ketixianjinqian stays null, and sendData then
		// sends no request.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("keyongjinqian"))
				&& !"".equals(getIntent().getStringExtra("keyongjinqian"))) {
			ketixian.setText("可提现金额"
					+ getIntent().getStringExtra("keyongjinqian") + "元");
		} else {
			ketixian.setText("可提现金额0.0元");
		}
		update_yu_passwor = (EditText) findViewById(R.id.update_yu_passwor);
		update_xin_passwor = (EditText) findViewById(R.id.update_xin_passwor);
		update_xin_ok_passwor = (EditText) findViewById(R.id.update_xin_ok_passwor);
		update_AliPaySid_passwor = (EditText) findViewById(R.id.update_AliPaySid_passwor);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_icon) {
			finish();
		} else if (v.getId() == withdrawal_ok.getId()) {
			sendData();
		}
	}

	private void sendData() {

		if (!TextUtils.isEmpty(update_yu_passwor.getText().toString())) {
			aliPayAccount = update_yu_passwor.getText().toString().trim();
		}
		if (!TextUtils.isEmpty(update_xin_passwor.getText().toString())) {
			aliPayName = update_xin_passwor.getText().toString().trim();
		}
		if (!TextUtils.isEmpty(update_xin_ok_passwor.getText().toString())) {
			price = update_xin_ok_passwor.getText().toString().trim();
		}
		if (!TextUtils.isEmpty(update_AliPaySid_passwor.getText().toString())) {
			// AliPaySid is never checked for emptiness and may still be null when it is sent.
			AliPaySid = update_AliPaySid_passwor.getText().toString().trim();
		}
		if (TextUtils.isEmpty(aliPayAccount)) {
			alertDialog = new AlertDialog(this);
			alertDialog.setAlertTitle("支付宝账号不能为空，请重新输入！");
			alertDialog.setNoText("确定");
			update_yu_passwor.requestFocus();
		} else if (TextUtils.isEmpty(aliPayName)) {
			alertDialog = new AlertDialog(this);
			alertDialog.setAlertTitle("支付宝姓名不能为空，请重新输入！");
			alertDialog.setNoText("确定");
			update_xin_passwor.requestFocus();
		} else if (TextUtils.isEmpty(price)) {
			alertDialog = new AlertDialog(this);
			alertDialog.setAlertTitle("提现金额不能为空，请重新输入！");
			alertDialog.setNoText("确定");
			update_xin_ok_passwor.requestFocus();
		} else {
			// Accepts digits alone, or digits, a point and digits: "12" and "12.50" match, while
			// ".5", "12." and "-3" do not.
			String regEx = "^(([0-9]+\\.[0-9]*[0-9][0-9]*)|([0-9]*[0-9][0-9]*\\.[0-9]+)|([0-9]*[0-9][0-9]*))$";
			Pattern pattern = Pattern.compile(regEx);
			if (pattern != null) {
				Matcher matcher = pattern.matcher(price);
				if (matcher != null) {
					boolean isMatch = matcher.matches();
					if (!isMatch) {
						alertDialog = new AlertDialog(this);
						alertDialog.setAlertTitle("提现金额只能是数字！");
						alertDialog.setNoText("确定");
						return;
					}
				}
			}

			// Both values must be set; with an empty available amount the method ends with no
			// request and no message. For example, available "100.0" and price "150" give 100.0 <
			// 150.0 and raise the alert, while price "100" passes because equal amounts are
			// allowed.
			if (!TextUtils.isEmpty(price) && !TextUtils.isEmpty(ketixianjinqian)) {
				double price1 = Double.valueOf(price);
				double keyongjinqian1 = Double.valueOf(ketixianjinqian);
				if (keyongjinqian1 < price1) {
					alertDialog = new AlertDialog(this);
					alertDialog.setAlertTitle("请输入正确提现金额！");
					alertDialog.setNoText("确定");
				}else {
					Withdrawal(aliPayAccount, aliPayName, AliPaySid, price);
				}
			}
		}
	}

	public void Withdrawal(final String aliPayAccount, final String aliPayName,
			final String AliPaySid, final String price) {
		loading.show();
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					MessagesEntity mEntity;
					// appContext.withdrawal takes price before AliPaySid, the reverse of this
					// method's parameter order.
					mEntity = appContext.withdrawal(
							WithdrawalActivity.this, aliPayAccount, aliPayName,
							price, AliPaySid);
					message.obj = mEntity;
					message.what = 1;
				} catch (Exception e) {
					// obj stays null here, so a thrown call ends in the handler's 网络异常 toast.
					message.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			MessagesEntity me = (MessagesEntity) msg.obj;
			loading.dismiss();
			if (me != null) {
				switch (msg.what) {
				case 1:
					// Codes other than 0000 show the server's error message and keep the form open
					// for another try.
					if ("0000".equals(me.getCode())) {
						Intent intent = new Intent(WithdrawalActivity.this,
								WithdrawalOkActivity.class);
						startActivity(intent);
						finish();
					} else {
						Toast.makeText(WithdrawalActivity.this,
								me.getErrorMsg(), Toast.LENGTH_LONG).show();
					}
					break;
				case -1:
					Toast.makeText(WithdrawalActivity.this, me.getErrorMsg(),
							Toast.LENGTH_LONG).show();
					break;
				default:
					Toast.makeText(WithdrawalActivity.this, "系统异常！请稍候再试！",
							Toast.LENGTH_LONG).show();
					break;
				}
			} else {
				Toast.makeText(WithdrawalActivity.this, "网络异常！",
						Toast.LENGTH_LONG).show();
			}
		}
	};

}
