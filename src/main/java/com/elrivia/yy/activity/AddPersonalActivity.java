/*
 * Shows a one-field name editor prefilled from the launching intent and returns the entered name
 * to the caller as an activity result. init copies the "personal_name", "personal_title" and
 * "personal_hint" extras into the field text, the title and the hint. onClick either closes
 * without setting a result, or, when the trimmed text is non-empty, sets RESULT_OK with a
 * "personal_name" extra and finishes.
 */
package com.elrivia.yy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;

public class AddPersonalActivity extends BaseActivity implements OnClickListener {

	private LinearLayout personal_add_back_fl; // 左上角的布局
	private TextView personal_add_title_tv; // 标题
	private EditText personal_add_name_et; // 姓名输入描述框
	private Button personal_add_btn; // 确定按钮
	
	private String personal_name; 
	private String title;
	private String hint;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_personal);
		init();
	}

	/**
	 * Any extra that is absent comes back as null from getStringExtra, so the title stays empty,
	 * no hint is shown and the field starts blank.
	 */
	private void init() {
		personal_name = getIntent().getStringExtra("personal_name");
		title = getIntent().getStringExtra("personal_title");
		hint = getIntent().getStringExtra("personal_hint");

		personal_add_back_fl = (LinearLayout) findViewById(R.id.personal_add_back_fl);
		personal_add_title_tv = (TextView) findViewById(R.id.personal_add_title_tv);
		personal_add_name_et = (EditText) findViewById(R.id.personal_add_name_et);
		personal_add_btn = (Button) findViewById(R.id.personal_add_btn);
		personal_add_btn.setOnClickListener(this);
		personal_add_back_fl.setOnClickListener(this);
		
		personal_add_title_tv.setText(title);
		personal_add_name_et.setHint(hint);
		personal_add_name_et.setText(personal_name);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_add_back_fl:
			finish();
			break;
		case R.id.personal_add_btn:
			// Only the emptiness check uses the trimmed text. "   " trims to "" and shows the
			// toast. The extra placed in the result is the untrimmed field text, so " Li " is
			// returned with its spaces.
			String text = personal_add_name_et.getText().toString().trim();
			if(!("").equals(text)){
				// This intent launches nothing. setResult only hands its extras back to whichever
				// activity started this one for a result.
				Intent toPersonalDataActivity = new Intent(AddPersonalActivity.this, PersonalDataActivity.class);
				toPersonalDataActivity.putExtra("personal_name", personal_add_name_et.getText().toString());
				setResult(RESULT_OK, toPersonalDataActivity);
				finish();
			} else {
				Toast.makeText(AddPersonalActivity.this, "请输入姓名！", Toast.LENGTH_LONG).show();
			}
			
			break;
		default:
			break;
		}
	}

}
