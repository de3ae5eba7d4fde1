/*
 * Confirmation screen shown after an application is submitted. Its back button finishes it, and
 * its second button opens HomeActivity with the extra "activity_name" set to "ApplyOkActivity".
 */
package com.elrivia.yy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elrivia.yy.R;

/**
 * 申请完成
 */
public class ApplyOkActivity extends BaseActivity {
	private LinearLayout back;
	private Button backIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_ok);
		init();
	}
	
	private void init(){
		back = (LinearLayout) findViewById(R.id.back_apply_ok);
		backIndex = (Button) findViewById(R.id.back_index);
		back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				ApplyOkActivity.this.finish();				
			}
		});
		backIndex.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Unlike the back button, this path does not call finish on this activity before
				// starting HomeActivity.
				Intent mIntent = new Intent(ApplyOkActivity.this, HomeActivity.class);
				mIntent.putExtra("activity_name","ApplyOkActivity");
				startActivity(mIntent);
			}
		});
	}
}
