/*
 * Shows a popup activity with three choices. Two choices open another screen and close the popup.
 * The share choice runs myNameCard, which fetches the business card and its image on a worker
 * thread, then hands the card to the handler. The handler shares the image with the card URL
 * through OnlyShareUtils and falls back to the logo drawable. A touch that no view consumes closes
 * the popup.
 */
package com.elrivia.yy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.MyNameCardEntity;
import com.elrivia.yy.ui.LoadingDialog;
import com.elrivia.yy.utils.OnlyShareUtils;

/**
 * 红包分享、普通弹出框
 * 
 */
public class PopShareDialogActivity extends Activity implements View.OnClickListener{

	private LinearLayout main_dialog_layout;
	private AppContext appContext;
	private LoadingDialog loading;
	private String cardImgUrl;
	/**
	 * Written by the worker thread and read by the handler. It keeps its last value between
	 * shares, so a fetch that loads no image reuses the previous image or the logo.
	 */
	private Bitmap bitmap;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// On the exception path the worker leaves obj null, so that message ends in the outer
			// "network" toast instead of reaching case -1.
			MyNameCardEntity me = (MyNameCardEntity) msg.obj;
			// Hidden before any branch, so every message closes the dialog shown in myNameCard.
			loading.dismiss();
			if (me != null) {
				switch (msg.what) {
				case 1:
					if ("0000".equals(me.getCode())) {
						if (me != null) {
							cardImgUrl = me.getCardImgUrl();
							// bitmap stays null when the URL is empty, the code is not "0000", or
							// the image load returns null; the app logo is then shared instead.
							if (bitmap != null) {
								OnlyShareUtils.shareImg(PopShareDialogActivity.this, bitmap,"必然中医",cardImgUrl);
							}else{
								bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.logo);
								OnlyShareUtils.shareImg(PopShareDialogActivity.this, bitmap,"必然中医",cardImgUrl);
							}
						}

					} else {
						// Joins the code and message with no separator, so code "1001" and message
						// "fail" show as "1001fail".
						Toast.makeText(PopShareDialogActivity.this, me.getCode() + me.getErrorMsg(), Toast.LENGTH_LONG).show();
					}
					break;

				case -1:
					Toast.makeText(PopShareDialogActivity.this, me.getErrorMsg(), Toast.LENGTH_LONG).show();
					break;
				default:
					Toast.makeText(PopShareDialogActivity.this, "系统异常！请稍候再试！", Toast.LENGTH_LONG).show();
					break;

				}
			} else {
				Toast.makeText(PopShareDialogActivity.this, "网络异常！", Toast.LENGTH_LONG).show();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_packet_pop_dialog);
		initView();
	}

	private void initView() {
		appContext = (AppContext) getApplication();

		main_dialog_layout = (LinearLayout) findViewById(R.id.main_dialog_layout);
		
		findViewById(R.id.pop_share_ll).setOnClickListener(this);
		findViewById(R.id.pop_stop_download_ll).setOnClickListener(this);
		findViewById(R.id.pop_download_ll).setOnClickListener(this);
		loading = new LoadingDialog(this);
		loading.setLoadText("努力加载中...");
		loading.setCanceledOnTouchOutside(false);
		
		main_dialog_layout.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that no child view consumes lands here and closes the popup.
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pop_download_ll://我的红包
			Intent my_download = new Intent(this, PacketManageActivity.class);
			startActivity(my_download);
			// Each navigation choice closes the popup right after starting its screen, so the
			// popup does not stay underneath.
			finish();
			break;

		case R.id.pop_stop_download_ll://群发消息
			Intent cancle_Update = new Intent(this, MassMessageActivity.class);
			startActivity(cancle_Update);
			finish();
			break;
		case R.id.pop_share_ll:// 分享好友
			// 分享名片
			myNameCard();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Restores the application reference if it is missing when the activity resumes.
		if (appContext == null) {
			appContext = (AppContext) getApplication();
		}
		super.onResume();
	}

	public void myNameCard() {
		// Shown before the thread starts so it stays visible until the handler dismisses it.
		loading.show();
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					MyNameCardEntity card = appContext.getBusinessCard(PopShareDialogActivity.this);
					message.obj = card;
					// The card image is fetched here so the main thread never waits on it.
					if (card != null && "0000".equals(card.getCode()) && !TextUtils.isEmpty(card.getCardImgUrl())) {
						bitmap = appContext.getImageLoader().loadImageSync(card.getCardImgUrl());
					}
					// Reached only if nothing above threw; a null card still arrives as what 1
					// with obj null.
					message.what = 1;
				} catch (Exception e) {
					message.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}.start();

	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
}
