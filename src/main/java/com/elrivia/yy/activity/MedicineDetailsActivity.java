/*
 * Shows the details of one medicine that is fetched by id. onCreate reads the "detailId" and
 * "SecondName" extras, and init binds the views and then starts getMedicineInfo. That method calls
 * appContext.getMedicineDetails on a worker thread and posts the result as a Message to mHandler.
 * mHandler runs on the main thread and either fills the text views or shows a toast. onDestroy
 * drops any replies still queued, so the handler does not update views after the screen is gone.
 */
package com.elrivia.yy.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.MedicineDetailsEntity;
import com.elrivia.yy.ui.LoadingDialog;

/**
 * 药品详情页面
 *
 */
public class MedicineDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView title_txt;
	private ImageView back_img;
	private LinearLayout back;
	private AppContext appContext;
	private LoadingDialog loading;
	private TextView text_drugName;
	private TextView text_component;
	private TextView text_taste;
	private TextView text_function;
	private TextView text_useingMethod;
	private TextView text_disableDrug;
	private TextView text_attention;
	/**
	 * The id is passed unchanged to getMedicineDetails. It is null if the extra is absent.
	 */
	private String detailId;
	/**
	 * It is shown in parentheses after the drug name. It is trimmed only when it is non-empty,
	 * because trim on null would throw.
	 */
	private String secondName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medicine_details);
		if (getIntent() != null) {
			detailId = getIntent().getStringExtra("detailId");
			secondName = getIntent().getStringExtra("SecondName");
			if (!TextUtils.isEmpty(secondName)) {
				secondName = secondName.trim();
			}
			// init, and with it the fetch, only runs when an intent is present.
			init();
		}
	}

	private void init() {
		// The dialog is never shown in this class. The handler dismisses it only when it is
		// showing.
		loading = new LoadingDialog(this);
		loading.setLoadText("努力处理中...");
		loading.setCanceledOnTouchOutside(false);
		// This must be set before getMedicineInfo runs, because the worker thread reads it.
		appContext = (AppContext) getApplication();
		back = (LinearLayout) findViewById(R.id.left_icon);
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		title_txt = (TextView) findViewById(R.id.title_txt);
		title_txt.setText("药品详情");
		back.setOnClickListener(this);
		text_drugName = (TextView) findViewById(R.id.text_drugName);
		text_component = (TextView) findViewById(R.id.text_component);
		text_taste = (TextView) findViewById(R.id.text_taste);
		text_function = (TextView) findViewById(R.id.text_function);
		text_useingMethod = (TextView) findViewById(R.id.text_useingMethod);
		text_disableDrug = (TextView) findViewById(R.id.text_disableDrug);
		text_attention = (TextView) findViewById(R.id.text_attention);
		// The fetch starts last, after every view is bound, because the handler writes into those
		// views.
		getMedicineInfo(detailId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_icon:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取药品详情
	 */
	public void getMedicineInfo(final String detail_Id) {
		// The lookup runs off the main thread. A success sends what=1 with the returned object,
		// which may be null. A thrown exception sends what=-1 with the exception as obj.
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				try {
					message.obj = appContext.getMedicineDetails(MedicineDetailsActivity.this,
							detail_Id);
					message.what = 1;
				} catch (Exception e) {
					message.obj = e;
					message.what = -1;
					e.printStackTrace();
				}
				// mHandler was created on the main thread during construction, so handleMessage
				// runs there and can safely touch views.
				mHandler.sendMessage(message);
			}
		}.start();
	}


	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loading.isShowing()) {
				loading.dismiss();
			}
			switch (msg.what) {
			// The exception in obj is ignored here. Only a generic error string is shown.
			case -1:
				Toast.makeText(MedicineDetailsActivity.this, getResources()
						.getString(R.string.no_request_error),
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				MedicineDetailsEntity details = (MedicineDetailsEntity) msg.obj;
				// A null result is treated the same as a failure.
				if (details == null) {
					Toast.makeText(
                            MedicineDetailsActivity.this,
                            getResources().getString(
                                    R.string.no_request_error),
                            Toast.LENGTH_SHORT).show();
				} else {
					// The code "0000" means success. Any other code shows the server's errorMsg
					// instead of filling the views.
					if ("0000".equals(details.getCode())) {
						// An empty name leaves the view unchanged. For example, drugName "A" with
						// secondName "B" shows "A(B)".
						if (!TextUtils.isEmpty(details.getDrugName())) {
							if (!TextUtils.isEmpty (secondName)) {
								text_drugName.setText(details.getDrugName() + "("
										+  secondName+")"  );
							} else {
								text_drugName.setText(details.getDrugName());
							}
						}
						// Each remaining field falls back to "无" when it is null or empty, so an
						// earlier value is never left in place.
						if (!TextUtils.isEmpty(details.getComponent())) {
							text_component.setText(details.getComponent());
						}else {
							text_component.setText("无");
						}
						if (!TextUtils.isEmpty(details.getTaste())) {
							text_taste.setText(details.getTaste());
						}else {
							text_taste.setText("无");
						}
						if (!TextUtils.isEmpty(details.getFunction())) {
							text_function.setText(details.getFunction());
						}else {
							text_function.setText("无");
						}
						if (!TextUtils.isEmpty(details.getUseingMethod())) {
							text_useingMethod.setText(details.getUseingMethod());
						}else {
							text_useingMethod.setText("无");
						}
						if (!TextUtils.isEmpty(details.getDisableDrug())) {
							text_disableDrug.setText(details.getDisableDrug());
						}else {
							text_disableDrug.setText("无");
						}
						if (!TextUtils.isEmpty(details.getAttention())) {
							text_attention.setText(details.getAttention());
						}else {
							text_attention.setText("无");
						}
					} else {
						Toast.makeText(MedicineDetailsActivity.this,
								details.getErrorMsg(), Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
		// removeCallbacksAndMessages(null) clears every pending message and callback. It already
		// covers the two removeMessages calls before it.
		if (mHandler != null) {
			mHandler.removeMessages(1); 

			mHandler.removeMessages(-1); 
			if (mHandler != null) {
				mHandler.removeCallbacksAndMessages(null);
			}
		}
	}
}
