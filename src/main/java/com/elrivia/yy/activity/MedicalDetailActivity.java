/*
 * Sets up a detail screen for one item. On creation it loads the layout, shows the back arrow,
 * sets the title and makes the left icon close the screen. It then looks up seven text views for
 * the item's fields and keeps them in fields. Nothing in this class writes text into those views.
 */
package com.elrivia.yy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrivia.yy.R;

/**
 * Its screen setup is done in init, which runs once from onCreate after setContentView so that
 * findViewById can find the views.
 */
public class MedicalDetailActivity extends BaseActivity {

	private TextView medical_name;
	private TextView medical_composition;
	private TextView medical_taste;
	private TextView medical_effect;
	private TextView medical_use_way;
	private TextView medical_incompatibility;
	private TextView medical_note;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medical_detail);
		init();
	}

	private void init(){
		findViewById(R.id.back_img).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.title_txt)).setText("药品详情");
		// The click listener is set on left_icon rather than on back_img, so the whole left area
		// closes the screen.
		findViewById(R.id.left_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		medical_name = (TextView)findViewById(R.id.medical_name);
		medical_composition = (TextView)findViewById(R.id.medical_composition);
		medical_taste = (TextView)findViewById(R.id.medical_taste);
		medical_effect = (TextView)findViewById(R.id.medical_effect);
		medical_use_way = (TextView)findViewById(R.id.medical_use_way);
		medical_incompatibility = (TextView)findViewById(R.id.medical_incompatibility);
		medical_note = (TextView)findViewById(R.id.medical_note);
	}

}
