/*
 * Shows the image at the url extra full screen through the shared image loader; tapping the image
 * closes the screen.
 */
package com.elrivia.yy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;

/**
 * 全屏查看一张图片（参数 url），点一下关闭
 */
public class ImgPageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_img_page);
		ImageView image = (ImageView) findViewById(R.id.img_page_image);
		((AppContext) getApplication()).getImageLoader().displayImage(getIntent().getStringExtra("url"), image);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
