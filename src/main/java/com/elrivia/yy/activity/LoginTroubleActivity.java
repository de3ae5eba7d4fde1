/*
 * A static help screen: its back icon closes it, and its password-login button opens LoginActivity
 * on top.
 */
package com.elrivia.yy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elrivia.yy.R;

/**
 * 登录遇到问题：说明如何收取验证码、更换手机号，或改用密码登录
 */
public class LoginTroubleActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_trouble);
		findViewById(R.id.left_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.password_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This screen is not finished, so pressing back from the login screen returns
				// here.
				startActivity(new Intent(LoginTroubleActivity.this, LoginActivity.class));
			}
		});
	}
}
