/*
 * Splash screen that, two seconds after creation, decides where to go from saved login data. If
 * any of username, sure_code or mac is missing, it opens DynamicLoginActivity. Otherwise it loads
 * them into AppContext and either goes straight to MainActivity when MsfService is already
 * running, or starts that service. In the latter case the next step waits for the service's login
 * broadcast, which the receiver registered in onCreate handles from then until onDestroy.
 */
package com.elrivia.yy.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.app.AppManager;
import com.elrivia.yy.service.MsfService;
import com.elrivia.yy.ui.PreferencesUtils;
import com.elrivia.yy.ui.ToastUtil;

public class WelcomeActivity extends BaseActivity {
	private ImageView mImageView;
	protected static final String TAG = "WelcomeActivity";
	private Context mContext;
	private BroadcastReceiver receiver;
	private AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		mContext = this;
		init();
		initReceiver();
	}

	private void init() {
		mImageView = (ImageView) findViewById(R.id.iv_welcome);
		appContext = (AppContext) getApplication();
		// Posting on the image view delays the check by 2000 ms without blocking the UI thread.
		mImageView.postDelayed(new Runnable() {
			public void run() {
				String username = PreferencesUtils.getSharePreStr(
						WelcomeActivity.this, "username");
				String sure_code = PreferencesUtils.getSharePreStr(
						WelcomeActivity.this, "sure_code");
				String mac = PreferencesUtils.getSharePreStr(
						WelcomeActivity.this, "mac");
				// All three saved values must be non-empty; TextUtils.isEmpty treats null and ""
				// alike.
				if (TextUtils.isEmpty(username)
						|| TextUtils.isEmpty(sure_code)
						|| TextUtils.isEmpty(mac)) {
					Intent intent = new Intent(mContext,
							DynamicLoginActivity.class);
					startActivity(intent);
					finish();
				} else {
					appContext.setProperty("user.tel", username);
					appContext.setProperty("user.password", sure_code);
					appContext.setProperty("user.mac", mac);
					/* 判断MSF是否在运行 */
					boolean isServiceWorked = AppManager.getAppManager()
							.isServiceWork(mContext,
									"com.elrivia.yy.service.MsfService");
					if (isServiceWorked) {
						Intent intent = new Intent(mContext, MainActivity.class);
						startActivity(intent);
						finish();
					} else {
						// 启动Msf服务连接登录
						Intent intentService = new Intent(mContext,
								MsfService.class);
						// No navigation happens here; the activity stays up until the receiver
						// gets the login result.
						startService(intentService);
					}

				}
			}
		}, 2000);

	}

	private void initReceiver() {
		// 注册服务返回广播接收者
		receiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("com.android.qq.is_login_success")) {
					boolean isLoginSuccess = intent.getBooleanExtra(
							"isLoginSuccess", false);
					if (isLoginSuccess) {
						// 登录信息
						String username = PreferencesUtils.getSharePreStr(
								WelcomeActivity.this, "username");
						String sure_code = PreferencesUtils.getSharePreStr(
								WelcomeActivity.this, "sure_code");
						String mac = PreferencesUtils.getSharePreStr(
								WelcomeActivity.this, "mac");
						appContext.setProperty("user.tel", username);
						// The stored password depends on sure_code. "sure", in any letter case,
						// stores mac alone; anything else wraps it, so sure_code "ab" and mac "cd"
						// give "(ab)cd".
						if (sure_code.equalsIgnoreCase("sure")) {
							appContext.setProperty("user.password", mac);
						} else {
							appContext.setProperty("user.password", "("
									+ sure_code + ")" + mac);
						}

						Intent intent2 = new Intent(appContext,
								MainActivity.class);
						startActivity(intent2);

					} else {
						ToastUtil.showShortToast(appContext, "登录失败，请您重新登录...");
						Intent intent_login = new Intent(mContext,
								DynamicLoginActivity.class);
						startActivity(intent_login);
						finish();
					}
				}

			}

		};

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.android.qq.is_login_success");
		// From Android 13 (TIRAMISU) a receiver flag is required; RECEIVER_NOT_EXPORTED limits
		// delivery to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, mFilter);
		}
	}

	@Override
	protected void onDestroy() {
		// Balances the registration made in initReceiver; onCreate always registers, so there is
		// always a receiver to remove here.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
