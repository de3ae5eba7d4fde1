/*
 * Screen for reviewing appointment requests: a row of seven day slots with patient counts, plus a
 * list of pending requests drawn by AppointmentAuditViewAdapter. The data is loaded by applyFor
 * when the stored property "user.stat" is "0000" at creation, and on every pull-to-refresh.
 * Network calls run on plain background threads and report through handler on the main thread,
 * using what 1 for the query and 2 for an accept or reject. The adapter calls back pass or reject,
 * which shows a confirm dialog and then applyForAffirm; a successful answer triggers a fresh
 * query.
 */
package com.elrivia.yy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.adapter.AppointmentAuditViewAdapter;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.AppointmentAuditEntity;
import com.elrivia.yy.entity.AppointmentAuditItemEntity;
import com.elrivia.yy.entity.AppointmentAuditListItemEntity;
import com.elrivia.yy.entity.MessagesEntity;
import com.elrivia.yy.interfacecall.AppointmentAuditInterfacecall;
import com.elrivia.yy.listener.ScrollViewListener;
import com.elrivia.yy.ui.AlertDialog;
import com.elrivia.yy.ui.LoadingDialog;
import com.elrivia.yy.ui.MyListView;
import com.elrivia.yy.ui.ObservableScrollView;
import com.elrivia.yy.utils.DateUtil;
import com.elrivia.yy.utils.DoubleClickExitHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约确认
 */
@SuppressLint("InlinedApi")
public class AppointmentAuditActivity extends BaseActivity implements
		ScrollViewListener, View.OnClickListener,
		AppointmentAuditInterfacecall {
	private ImageView mesBtn;
	private MyListView appointmentListView;
	private ObservableScrollView appointment_ScrollView;
	// 下拉刷新
	private SwipeRefreshLayout mPullRefreshScrollView;
	private DoubleClickExitHelper mDoubleClickExitHelper;
	private LinearLayout appointmentAudit_shouqi;
	private AppointmentAuditViewAdapter appointmentAuditViewAdapter;
	private LinearLayout appointmentAudit_fangkai;
	private ImageView yysh_jrdd;
	private LinearLayout yysh_lr;
	/**
	 * Holds the seven slot holders in layout order 0 to 6; forData pairs holder i with day entry i
	 * by index.
	 */
	private List<AppointmentAuditViewHolder> views = new ArrayList<AppointmentAuditViewHolder>();
	private LinearLayout appointment_List_view_no_data;

	/* 页面数据 */
	private List<AppointmentAuditListItemEntity> auditListItem = new ArrayList<AppointmentAuditListItemEntity>();

	private LoadingDialog loading;
	private AppContext appContext;

	/**
	 * Keeps the latest confirm dialog so its OK listener can dismiss it; each pass or reject call
	 * replaces it.
	 */
	private AlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointment_audit);
		init();

		// appContext is assigned in init, so init must come first. Any other value, including
		// null, skips the first load and leaves the screen empty until a pull-to-refresh.
		String code = appContext.getProperty("user.stat");
		if ("0000".equals(code)) {
			applyFor();
		}
	}

	private void init() {
		// Called first because it only needs the layout set in onCreate, and forData depends on
		// the holders it fills.
		initAppointmentAuditView();
		appContext = (AppContext) getApplication();

		loading = new LoadingDialog(this);
		loading.setLoadText("努力加载中...");
		loading.setCanceledOnTouchOutside(false);

		mDoubleClickExitHelper = new DoubleClickExitHelper(this);

		mesBtn = (ImageView) findViewById(R.id.yysh_mes);
		yysh_jrdd = (ImageView) findViewById(R.id.yysh_jrdd);

		appointment_List_view_no_data = (LinearLayout) findViewById(R.id.appointment_List_view_no_data);

		appointment_ScrollView = (ObservableScrollView) findViewById(R.id.appointment_ScrollView);
		appointmentAudit_shouqi = (LinearLayout) findViewById(R.id.appointmentAudit_shouqi);
		appointmentAudit_fangkai = (LinearLayout) findViewById(R.id.appointmentAudit_fangkai);

		appointmentAudit_fangkai.setOnClickListener(this);

		yysh_lr = (LinearLayout) findViewById(R.id.yysh_lr);

		appointmentAudit_shouqi.setOnClickListener(this);
		appointment_ScrollView.setScrollViewListener(this);

		mPullRefreshScrollView = (SwipeRefreshLayout) findViewById(R.id.appointment_refresh_root);
		mPullRefreshScrollView.setColorScheme(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		// A refresh starts the same query as the first load; handler turns the spinner off when
		// the answer arrives.
		mPullRefreshScrollView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {

				applyFor();

			}

		});

		// The adapter shares auditListItem, and setAuditInterfacecall routes its pass and reject
		// actions back to this activity.
		appointmentAuditViewAdapter = new AppointmentAuditViewAdapter(
				appContext, this, auditListItem);
		appointmentAuditViewAdapter.setAuditInterfacecall(this);
		appointmentListView = (MyListView) findViewById(R.id.appointment_List_view);
		appointmentListView.setAdapter(appointmentAuditViewAdapter);

		appointmentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

		mesBtn.setOnClickListener(this);

	}

	/**
	 * Holder i receives dataMaps entry i when one exists. With three entries, slots 0 to 2 get new
	 * text and click listeners, while slots 3 to 6 keep what they showed before.
	 */
	private void forData(AppointmentAuditEntity entity) {
		for (int i = 0; i < views.size(); i++) {
			AppointmentAuditViewHolder aah = views.get(i);
			List<AppointmentAuditItemEntity> list = entity.getDataMaps();
			if (list.size() > i) {
				final AppointmentAuditItemEntity en = list.get(i);
				if (en != null) {
					// The count gets the suffix "人", so 5 is shown as "5人".
					aah.peopleNum.setText(en.getPeopleNum() + "人");
					aah.seeDate.setText(en.getSeeDate());
					aah.weekDay.setText(DateUtil.getDayOfWeek(en.getWeekDay()));
					// The listener captures this slot's entry, so each slot opens the patient
					// screen for its own date.
					aah.ll.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Matches by view ID, which works because each slot layout has its own
							// ID: the clicked slot turns bg_color and the other six turn f3eddd.
							for (AppointmentAuditViewHolder app : views) {
								if (app.ll.getId() == v.getId()) {
									app.ll.setBackgroundResource(R.color.bg_color);

									Intent intent = new Intent(
											AppointmentAuditActivity.this,
											AppointmentPatientActivity.class);
									// AppointmentPatientActivity reads this "SeeDate" extra in its
									// init and queries by it.
									intent.putExtra("SeeDate", en.getSeeDate());
									startActivity(intent);

								} else {
									app.ll.setBackgroundResource(R.color.f3eddd);
								}

							}
						}
					});
				}
			}
		}

		if (entity != null) {
			List<AppointmentAuditListItemEntity> list = entity.getList();

			// An empty request list hides the list and shows the no-data layout instead.
			if (list.size() > 0) {
				appointment_List_view_no_data.setVisibility(View.GONE);
				appointmentListView.setVisibility(View.VISIBLE);
			} else {
				appointment_List_view_no_data.setVisibility(View.VISIBLE);
				appointmentListView.setVisibility(View.GONE);
			}

			auditListItem.clear();
			auditListItem.addAll(list);
			appointmentAuditViewAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The IDs ending _0 to _6 must be added in this order, since forData relies on the index.
	 */
	private void initAppointmentAuditView() {
		AppointmentAuditViewHolder viewHolder0 = new AppointmentAuditViewHolder();
		viewHolder0.peopleNum = (TextView) findViewById(R.id.AppointmentAudit_peopleNum_0);
		viewHolder0.weekDay = (TextView) findViewById(R.id.AppointmentAudit_seeDay_0);
		viewHolder0.seeDate = (TextView) findViewById(R.id.AppointmentAudit_seeDate_0);
		viewHolder0.ll = (LinearLayout) findViewById(R.id.AppointmentAudit_ll_0);
		views.add(viewHolder0);

		AppointmentAuditViewHolder viewHolder1 = new AppointmentAuditViewHolder();
		viewHolder1.peopleNum = (TextView) findViewById(R.id.AppointmentAudit_peopleNum_1);
		viewHolder1.weekDay = (TextView) findViewById(R.id.AppointmentAudit_seeDay_1);
		viewHolder1.seeDate = (TextView) findViewById(R.id.AppointmentAudit_seeDate_1);
		viewHolder1.ll = (LinearLayout) findViewById(R.id.AppointmentAudit_ll_1);
		views.add(viewHolder1);

		AppointmentAuditViewHolder viewHolder2 = new AppointmentAuditViewHolder();
		viewHolder2.peopleNum = (TextView) findViewById(R.id.AppointmentAudit_peopleNum_2);
		viewHolder2.weekDay = (TextView) findViewById(R.id.AppointmentAudit_seeDay_2);
		viewHolder2.seeDate = (TextView) findViewById(R.id.AppointmentAudit_seeDate_2);
		viewHolder2.ll = (LinearLayout) findViewById(R.id.AppointmentAudit_ll_2);
		views.add(viewHolder2);

		AppointmentAuditViewHolder viewHolder3 = new AppointmentAuditViewHolder();
		viewHolder3.peopleNum = (TextView) findViewById(R.id.AppointmentAudit_peopleNum_3);
		viewHolder3.weekDay = (TextView) findViewById(R.id.AppointmentAudit_seeDay_3);
		viewHolder3.seeDate = (TextView) findViewById(R.id.AppointmentAudit_seeDate_3);
		viewHolder3.ll = (LinearLayout) findViewById(R.id.AppointmentAudit_ll_3);
		views.add(viewHolder3);

		AppointmentAuditViewHolder viewHolder4 = new AppointmentAuditViewHolder();
		viewHolder4.peopleNum = (TextView) findViewById(R.id.AppointmentAudit_peopleNum_4);
		viewHolder4.weekDay = (TextView) findViewById(R.id.AppointmentAudit_seeDay_4);
		viewHolder4.seeDate = (TextView) findViewById(R.id.AppointmentAudit_seeDate_4);
		viewHolder4.ll = (LinearLayout) findViewById(R.id.AppointmentAudit_ll_4);
		views.add(viewHolder4);

		AppointmentAuditViewHolder viewHolder5 = new AppointmentAuditViewHolder();
		viewHolder5.peopleNum = (TextView) findViewById(R.id.AppointmentAudit_peopleNum_5);
		viewHolder5.weekDay = (TextView) findViewById(R.id.AppointmentAudit_seeDay_5);
		viewHolder5.seeDate = (TextView) findViewById(R.id.AppointmentAudit_seeDate_5);
		viewHolder5.ll = (LinearLayout) findViewById(R.id.AppointmentAudit_ll_5);
		views.add(viewHolder5);

		AppointmentAuditViewHolder viewHolder6 = new AppointmentAuditViewHolder();
		viewHolder6.peopleNum = (TextView) findViewById(R.id.AppointmentAudit_peopleNum_6);
		viewHolder6.weekDay = (TextView) findViewById(R.id.AppointmentAudit_seeDay_6);
		viewHolder6.seeDate = (TextView) findViewById(R.id.AppointmentAudit_seeDate_6);
		viewHolder6.ll = (LinearLayout) findViewById(R.id.AppointmentAudit_ll_6);
		views.add(viewHolder6);
	}

	public static class AppointmentAuditViewHolder {
		LinearLayout ll;
		TextView peopleNum;
		TextView weekDay;
		TextView seeDate;
	}

	/**
	 * The no-argument Handler binds to the thread that creates the activity, so the background
	 * threads' results are handled on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The loading dialog and refresh spinner are stopped before any branch, so they end
			// whether the call succeeded or not.
			loading.dismiss();
			// obj is assigned only when the call returns, so an exception in the background thread
			// leaves it null and leads to the network toast.
			MessagesEntity me = (MessagesEntity) msg.obj;
			mPullRefreshScrollView.setRefreshing(false);
			if (me != null) {
				switch (msg.what) {
				case 1:
					if ("0000".equals(me.getCode())) {
						// The cast assumes a successful query returns an AppointmentAuditEntity.
						AppointmentAuditEntity entity = (AppointmentAuditEntity) me;
						forData(entity);
					}else{
						// Code and message are joined with no separator, so code "E1" with message
						// "x" shows "E1x".
						Toast.makeText(AppointmentAuditActivity.this, me.getCode()+me.getErrorMsg(),
								Toast.LENGTH_LONG).show();
					}
					break;
				case 2:
					if ("0000".equals(me.getCode())) {
						// A successful accept or reject is followed by a full reload, so the list
						// and counts show the change.
						applyFor();
					}else{
						Toast.makeText(AppointmentAuditActivity.this, me.getCode()+me.getErrorMsg(),
								Toast.LENGTH_LONG).show();
					}
					break;
				default:
					Toast.makeText(AppointmentAuditActivity.this, "系统异常！请稍候再试！",
							Toast.LENGTH_LONG).show();

				}
			} else {
				Toast.makeText(AppointmentAuditActivity.this, "网络异常！",
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * 查询申请
	 */
	private void applyFor() {
		// Shown on the calling thread before the worker starts; handler dismisses it.
		loading.show();
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					// The query is made for the current day as given by DateUtil.getCurrentDay.
					message.obj = appContext.applyFor(
							AppointmentAuditActivity.this,
							DateUtil.getCurrentDay());
					message.what = 1;
				} catch (Exception e) {
					message.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}.start();
	}
	/**
	 * 确认申请
	 */
	private void applyForAffirm(final String appointmentId, final String state) {
		// Same pattern as applyFor, but it reports with what 2, so handler reloads on success
		// instead of redrawing.
		loading.show();
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					message.obj = appContext.applyForAffirm(AppointmentAuditActivity.this,appointmentId,
							state);
					message.what = 2;
				} catch (Exception e) {
					message.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * The back key is handed to DoubleClickExitHelper and its result is returned; every other key
	 * goes to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			flag = this.mDoubleClickExitHelper.onKeyDown(keyCode, event);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		// Pull-to-refresh is on only while the scroll view is at or within one pixel of the top: y
		// of 0 or 1 enables it, y of 40 disables it. The isEnabled check skips redundant calls
		// while scrolling.
		if (y < 2) {
			this.mPullRefreshScrollView.setEnabled(true);
		} else if (this.mPullRefreshScrollView.isEnabled()) {
			this.mPullRefreshScrollView.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == this.mesBtn.getId()) {
			Intent mIntent = new Intent(this, MessageActivity.class);
			startActivity(mIntent);
		}else if (v.getId() == this.appointmentAudit_shouqi.getId()) {
			// Collapsing hides yysh_lr and shows the expand control; expanding does the reverse
			// and hides that control again.
			this.yysh_lr.setVisibility(View.GONE);
			this.appointmentAudit_fangkai.setVisibility(View.VISIBLE);
		}else if (v.getId() == this.appointmentAudit_fangkai.getId()) {
			this.yysh_lr.setVisibility(View.VISIBLE);
			this.appointmentAudit_fangkai.setVisibility(View.GONE);
		}
	}

	@Override
	public void pass(final String appointmentId, final String state) {
		// The OK listener sends the request with the ID and state from the adapter, then closes
		// the dialog.
		alertDialog = new AlertDialog(this, "是否确认接受患者的就诊申请？");
		alertDialog.setClickListenerOk(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyForAffirm(appointmentId,state);
				alertDialog.dismiss();
			}
		});
	}

	@Override
	public void reject(final String appointmentId, final String state) {
		// Same flow as pass; only the dialog text differs, and state is forwarded unchanged.
		alertDialog = new AlertDialog(this, "是否确认拒绝患者的就诊申请？");
		alertDialog.setClickListenerOk(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyForAffirm(appointmentId,state);
				alertDialog.dismiss();
			}
		});
	}
	
}
