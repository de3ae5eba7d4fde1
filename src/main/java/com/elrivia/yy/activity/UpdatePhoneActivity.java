/*
 * Shows the phone-binding layout; its only wired behaviour is the back button, which finishes the
 * activity.
 */
package com.elrivia.yy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.elrivia.yy.R;

public class UpdatePhoneActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout back_bdsj_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_phone);
		init();
	}

	private void init() {
		back_bdsj_button = (LinearLayout) findViewById(R.id.back_bdsj_button);
		// Clicks come back to onClick, which matches them by view id.
		back_bdsj_button.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == back_bdsj_button.getId()) {
			finish();
		}
	}
}
