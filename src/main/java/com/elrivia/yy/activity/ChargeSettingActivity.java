/*
 * Shows the current per-use price and opens ChargeSettingTwoActivity to edit it. setChargeList
 * fetches the charge list on a background thread when the screen is created and again whenever the
 * editor returns. The handler shows the first entry's price in the label and stores that entry's
 * id in mId, which the editor receives as the "id" extra. A price sent back in the editor's result
 * is written to the label straight away.
 */
package com.elrivia.yy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.adapter.ChargeSettingAdapter;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.ChargeSettingEntity;
import com.elrivia.yy.entity.ChargeSettingListEntity;
import com.elrivia.yy.ui.LoadingDialog;
import com.elrivia.yy.utils.LogUtils;

import java.util.List;

public class ChargeSettingActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout charge_setting;
	private Intent intent;
	private AppContext appContext;
	private TextView money;
	private ChargeSettingAdapter adapter;
	private List<ChargeSettingEntity> list;
	private ListView listview;
	private LoadingDialog loading;
	/**
	 * Stays empty until a fetch returns a non-empty list, so a tap before that passes "" as the
	 * id.
	 */
	private String mId="";
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// what 1 holds the parsed list reply and -1 an exception; both close the loading
			// dialog.
			switch (msg.what) {
			case 1:
				ChargeSettingListEntity me = (ChargeSettingListEntity) msg.obj;
				loading.dismiss();
				if (me != null) {
					if ("0000".equals(me.getCode())) {
						list = me.getList();
						// Only the first entry is used; an empty or null list leaves the label and
						// mId unchanged.
						if (list != null && !list.isEmpty()) {
							money.setText(list.get(0).getPrice() + "元/次");
							mId=list.get(0).getId();
							
							LogUtils.LOG_D(ChargeSettingActivity.class, "money="
									+ list.get(0).getPrice());

						}
					} else {
						Toast.makeText(ChargeSettingActivity.this,
								me.getErrorMsg(), Toast.LENGTH_SHORT).show();

					}
				} else {
					Toast.makeText(ChargeSettingActivity.this, "网络异常！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case -1:
				loading.dismiss();
				Toast.makeText(ChargeSettingActivity.this, "系统异常！",
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_setting);
		init();
		setChargeList();

	}

	private void init() {
		appContext = (AppContext) getApplication();
		loading = new LoadingDialog(this);
		loading.setLoadText("努力加载中...");
		loading.setCanceledOnTouchOutside(false);
		findViewById(R.id.left_icon).setOnClickListener(this);
		findViewById(R.id.back_img).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_txt)).setText("收费设置");
		charge_setting = (RelativeLayout) findViewById(R.id.charge_setting_cf);
		charge_setting.setOnClickListener(this);
		money = (TextView) findViewById(R.id.qianshu);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.charge_setting_cf:
			Intent intent=new Intent(this,ChargeSettingTwoActivity.class);
			intent.putExtra("id", mId);
			// Request code 0 is what onActivityResult matches to reload the price.
			startActivityForResult(intent,0);
			break;
		case R.id.left_icon:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Returns the text before the first "元", e.g. "30元/次" gives "30"; text without that character
	 * is returned whole.
	 */
	public String getPice(String textStr) {
		String priceStr = textStr.split("元")[0];
		return priceStr;

	}

	public void setChargeList() {
		// Shown before the thread starts and closed by the handler for either outcome.
		loading.show();
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					message.obj = appContext
							.getRecipeChargeList(ChargeSettingActivity.this);
					message.what = 1;
				} catch (Exception e) {
					message.obj = e;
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
        switch (requestCode) {
		case 0:
			// Refetches whatever the resultCode was. The fetch reply is handled after this method
			// returns, so the server's first price later replaces the label set from the returned
			// extra below.
			setChargeList();
			if (data!=null&&!TextUtils.isEmpty(data.getStringExtra("price").toString())&&!"".equals(data.getStringExtra("price").toString())) {
				money.setText(data.getStringExtra("price").toString()+"元/次");
			}
			
			break;

		default:
			break;
		}
		
	}
}
