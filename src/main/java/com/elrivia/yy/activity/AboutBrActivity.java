/*
 * Shows a fixed title, plus the app name and installed version name read from the package manager,
 * and a back icon that closes the screen.
 */
package com.elrivia.yy.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrivia.yy.R;

/**
 * 关于我们：应用名称、版本与简介
 */
public class AboutBrActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_br);
		((TextView) findViewById(R.id.title_txt)).setText("关于我们");
		findViewById(R.id.left_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// If the version lookup throws NameNotFoundException, the version field keeps whatever the
		// layout gives it and only the stack trace is printed.
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.about_version_tv)).setText(getString(R.string.app_name) + " V" + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
