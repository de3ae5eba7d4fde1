/*
 * Sets the title, then opens DynamicLoginActivity either 3000 ms after setup or at once when the
 * button is pressed, finishing itself in both cases.
 */
package com.elrivia.yy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrivia.yy.R;

public class CommitApplyActivity extends Activity implements
		View.OnClickListener {

	private Button back_to_main;
	private Runnable openLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commit_apply);
		initView();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.title_txt);
		title.setText("提交申请");
		back_to_main = (Button) findViewById(R.id.back_to_main);
		back_to_main.setOnClickListener(this);
		// Kept in a field so the button handler can cancel the pending launch.
		openLogin = new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(CommitApplyActivity.this,
						DynamicLoginActivity.class);
				startActivity(intent);
				finish();
			}
		};
		// Posted on the button's own queue, which is the same queue removeCallbacks clears.
		back_to_main.postDelayed(openLogin, 3000);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_to_main:
			// Cancelling first stops the delayed runnable from starting a second
			// DynamicLoginActivity.
			back_to_main.removeCallbacks(openLogin);
			Intent intent = new Intent(CommitApplyActivity.this,
					DynamicLoginActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}
}
