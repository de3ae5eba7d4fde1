/*
 * Shows a screen with a wallet balance and a pull-to-refresh list. init builds the loading dialog,
 * sets the back icon and title, and finds the balance text and list. The handler, running on the
 * main thread, turns a result message into either a filled list or a toast. Pulling the list only
 * ends the refresh; the list's contents come only from the handler.
 */
package com.elrivia.yy.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.adapter.CostAdapter;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.IncomeDetailsEntity;
import com.elrivia.yy.entity.ListDataEntity;
import com.elrivia.yy.ui.LoadingDialog;
import com.elrivia.yy.utils.LogUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 收入明细
 */
public class PaymentDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	// UI对象
	private AppContext appContext;
	/**
	 * Receives the balance string from a successful result.
	 */
	private TextView wallet_Balance_tv;
	private PullToRefreshListView listView;
	/**
	 * Created in init; the handler dismisses it whenever it is showing, so it never outlives a
	 * handled message.
	 */
	private LoadingDialog loading;
	// 数据对象
	private CostAdapter costAdapter;
	private String page = "1";

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissing before the switch hides the dialog for every outcome, including unknown
			// what values.
			if (loading.isShowing()) {
				loading.dismiss();
			}
			switch (msg.what) {
			case 1:
				IncomeDetailsEntity me = (IncomeDetailsEntity) msg.obj;
				LogUtils.LOG_D(PaymentDetailsActivity.class, "case 1:**********");
				if (me != null) {
					// "0000" is the success code; any other code shows the entity's own error
					// message.
					if ("0000".equals(me.getCode())) {
						wallet_Balance_tv.setText(me.getBalance());
						List<ListDataEntity> list = me
								.getDetailMap();
						// Builds a new adapter from the returned list on each success, so the old
						// rows are replaced rather than appended to.
						costAdapter = new CostAdapter(PaymentDetailsActivity.this,
								list);
						listView.setAdapter(costAdapter);
						// Ends any pull indicator still spinning when fresh data arrives.
						listView.onRefreshComplete();
					} else {
						Toast.makeText(PaymentDetailsActivity.this, me.getErrorMsg(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(PaymentDetailsActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
				}
				break;
			case -1:
				Toast.makeText(PaymentDetailsActivity.this, "系统异常！", Toast.LENGTH_SHORT).show();
				break;

			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_details);
		init();
	}

	private void init() {
		appContext = (AppContext) getApplication();
		loading = new LoadingDialog(this);
		loading.setLoadText("努力加载中...");
		loading.setCanceledOnTouchOutside(false);
		
		// The back icon is handled by onClick, which finishes the activity.
		findViewById(R.id.left_icon).setOnClickListener(this);
		findViewById(R.id.back_img).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.title_txt)).setText("收入明细");
		
		wallet_Balance_tv = (TextView) findViewById(R.id.wallet_Balance_tv);
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		// Both pull directions only show a toast and end the refresh; neither changes the list.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				Toast.makeText(PaymentDetailsActivity.this, "刷新完成", Toast.LENGTH_SHORT).show();
				refreshView.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				Toast.makeText(PaymentDetailsActivity.this, "刷新完成", Toast.LENGTH_SHORT).show();
				refreshView.onRefreshComplete();
			}
		});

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

}
