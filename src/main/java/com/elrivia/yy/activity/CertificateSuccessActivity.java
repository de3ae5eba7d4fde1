/*
 * Shows a confirmation screen, then opens DynamicLoginActivity and finishes itself. This happens
 * on its own after three seconds, or at once when the button or the back key is pressed. The
 * button and back-key paths first remove the pending delayed task, so the login screen is not
 * started a second time.
 */
package com.elrivia.yy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrivia.yy.R;

public class CertificateSuccessActivity extends BaseActivity {

	private Button back_to_main;

	private Runnable mGoLoginTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_certificate_success);
		initView();
	}

	private void initView() {
		TextView titleText = (TextView) findViewById(R.id.title_txt);
		titleText.setText("提交申请");
		back_to_main = (Button) findViewById(R.id.back_to_main);
		mGoLoginTask = new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(CertificateSuccessActivity.this, DynamicLoginActivity.class);
				startActivity(intent);
				finish();
			}
		};
		// Posting on the button's own queue lets removeCallbacks on the same view cancel it; 3000
		// ms is the delay before the automatic jump.
		back_to_main.postDelayed(mGoLoginTask, 3000);
		back_to_main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back_to_main.removeCallbacks(mGoLoginTask);
				Intent intent = new Intent(CertificateSuccessActivity.this, DynamicLoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back_to_main.removeCallbacks(mGoLoginTask);
			Intent intent = new Intent(this, DynamicLoginActivity.class);
			startActivity(intent);
			finish();		
		}
		return super.onKeyDown(keyCode, event);
	}

}
