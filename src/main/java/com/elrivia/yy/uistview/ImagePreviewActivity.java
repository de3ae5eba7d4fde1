/*
 * A full-screen pager over image URLs passed in the intent, with each page loaded through the
 * app's image loader and a one-based "n/total" counter. showImagePrivew packs the start index and
 * the URL array into the intent, and onCreate reads them back, builds pages on demand and opens
 * the starting page. Tapping any page closes the activity.
 */
package com.elrivia.yy.uistview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.activity.BaseActivity;
import com.elrivia.yy.app.AppContext;

/**
 * 全屏图片预览：左右滑动浏览，点击图片关闭
 */
public class ImagePreviewActivity extends BaseActivity {
	public static final String EXTRA_POSITION = "position";
	public static final String EXTRA_URLS = "img_urls";

	/** 打开预览，从第 position 张开始 */
	public static void showImagePrivew(Context context, int position, String[] urls) {
		Intent intent = new Intent(context, ImagePreviewActivity.class);
		intent.putExtra(EXTRA_POSITION, position);
		intent.putExtra(EXTRA_URLS, urls);
		// Starting an activity from a context that is not an Activity, such as a service or the
		// application, requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_activity_image_preview);
		final String[] urls = getIntent().getStringArrayExtra(EXTRA_URLS);
		final AppContext appContext = (AppContext) getApplication();
		final TextView indexText = (TextView) findViewById(R.id.image_preview_index);
		ViewPager pager = (ViewPager) findViewById(R.id.image_preview_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// A missing URL array gives zero pages instead of failing.
				return urls == null ? 0 : urls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page is a fresh ImageView created here and removed in destroyItem, so only
				// the pages the pager keeps near the current one exist at any time.
				ImageView image = new ImageView(ImagePreviewActivity.this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				appContext.getImageLoader().displayImage(urls[position], image);
				container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The counter is one-based: the third page of five shows 3/5.
				indexText.setText((position + 1) + "/" + urls.length);
			}
		});
		int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
		pager.setCurrentItem(position);
		// The starting page's counter is written directly here, without going through the page
		// listener. A missing or empty array leaves it blank.
		indexText.setText(urls == null || urls.length == 0 ? "" : (position + 1) + "/" + urls.length);
	}
}
