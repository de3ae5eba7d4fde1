/*
 * Shows a pop-up screen with three option rows, and closes it when a touch reaches the activity
 * itself. The share row fetches the user's business card on a worker thread and preloads its
 * image. It then posts the result to the main-thread handler, which shares that image or the app
 * logo together with the card URL, or shows an error toast. The other two rows open their target
 * screen and finish this one.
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
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.MyNameCardEntity;
import com.elrivia.yy.ui.LoadingDialog;
import com.elrivia.yy.utils.OnlyShareUtils;

/**
 * 红包弹窗
 */
public class PacketPopDialogActivity extends Activity implements
		View.OnClickListener {
	private AppContext appContext;
	private String cardImgUrl;
	/**
	 * Written by the worker thread in myNameCard and read by the handler after the message
	 * arrives; if still null there, the logo resource is decoded into it instead.
	 */
	private Bitmap bitmap;
	private LoadingDialog loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_packet_pop_dialog);
		initView();
	}

	private void initView() {
		appContext = (AppContext) getApplication();
		findViewById(R.id.pop_share_ll).setOnClickListener(this);
		findViewById(R.id.pop_stop_download_ll).setOnClickListener(this);
		findViewById(R.id.pop_download_ll).setOnClickListener(this);

		loading = new LoadingDialog(this);
		loading.setLoadText("努力加载中...");
		loading.setCanceledOnTouchOutside(false);
	}

	/**
	 * Touches consumed by the option rows never arrive here, so only taps on the rest of the
	 * window close the pop-up.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.pop_share_ll:// 邀请好友
			myNameCard();
			break;
		case R.id.pop_stop_download_ll:// 群发消息
			Intent cancle_Update = new Intent(this,
					MassMessageActivity.class);
			startActivity(cancle_Update);
			finish();
			break;

		case R.id.pop_download_ll:// 我的红包
			Intent my_download = new Intent(this,
					PacketManageActivity.class);
			startActivity(my_download);
			finish();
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
		if (appContext == null) {
			appContext = (AppContext) getApplication();
		}
		super.onResume();
	}

	/**
	 * Runs on the main thread and dismisses the loading dialog before anything else, so it closes
	 * on every outcome. On the exception path the message carries no entity, so the null branch
	 * shows the network toast.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			MyNameCardEntity me = (MyNameCardEntity) msg.obj;

			loading.dismiss();
			if (me != null) {
				switch (msg.what) {
				case -1:
					Toast.makeText(PacketPopDialogActivity.this,
							me.getErrorMsg(), Toast.LENGTH_LONG).show();
					break;
				case 1:
					// Only code "0000" counts as success; any other code is shown to the user
					// joined with its error text.
					if ("0000".equals(me.getCode())) {
						if (me != null) {
							cardImgUrl = me.getCardImgUrl();
							if (bitmap != null) {
								OnlyShareUtils
										.shareImg(PacketPopDialogActivity.this,
												bitmap, "必然中医", cardImgUrl);
							} else {
								bitmap = BitmapFactory.decodeResource(
										PacketPopDialogActivity.this
												.getResources(),
										R.drawable.logo);
								OnlyShareUtils
										.shareImg(PacketPopDialogActivity.this,
												bitmap, "必然中医", cardImgUrl);
							}
						}
					} else {
						Toast.makeText(PacketPopDialogActivity.this,
								me.getCode() + me.getErrorMsg(),
								Toast.LENGTH_LONG).show();
					}
					break;
				default:
					Toast.makeText(PacketPopDialogActivity.this, "系统异常！请稍候再试！",
							Toast.LENGTH_LONG).show();
					break;
				}
			} else {
				Toast.makeText(PacketPopDialogActivity.this, "网络异常！",
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Shows the loading dialog before the thread starts; the thread always sends exactly one
	 * message, with what 1 on success or -1 when the card request throws.
	 */
	public void myNameCard() {
		loading.show();
		new Thread() {
			public void run() {
				MyNameCardEntity me;
				Message message = new Message();
				try {
					// 获取名片信息
					me = appContext
							.getBusinessCard(PacketPopDialogActivity.this);
					// Cleared on every fetch so an image from an earlier card is not shared when
					// this card has no image URL.
					bitmap = null;
					// The image is loaded synchronously here because this already runs off the
					// main thread.
					if (me != null && "0000".equals(me.getCode())
							&& !TextUtils.isEmpty(me.getCardImgUrl())) {
						bitmap = appContext.getImageLoader()
								.loadImageSync(me.getCardImgUrl());
					}
					message.obj = me;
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
