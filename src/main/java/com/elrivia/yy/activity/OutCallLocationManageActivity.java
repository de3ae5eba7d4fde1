/*
 * Shows a paged, pull-to-refresh list of clinic addresses. Depending on the title passed in the
 * Intent, it either returns a picked address (or a rest choice) to the caller or opens an editor
 * for a tapped address. Each page is fetched on a worker thread through AppContext and posted to a
 * Handler built by getLvHandler. That Handler merges the page into itemEntities via handleLvData
 * and updates the footer and the empty and failure views. The list view's tag holds the paging
 * state that the scroll listener reads to decide whether to fetch the next page. Schedule updates
 * run on their own threads and report to a second Handler that only shows errors.
 */
package com.elrivia.yy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.adapter.OutCallLocationManageAdapter;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.ClinicAddressEntity;
import com.elrivia.yy.entity.ClinicAddressManageEntity;
import com.elrivia.yy.entity.MessagesEntity;
import com.elrivia.yy.entity.PatientManageEntity;
import com.elrivia.yy.ui.LoadingDialog;
import com.elrivia.yy.ui.PullToRefreshListView;
import com.elrivia.yy.utils.LogUtils;
import com.elrivia.yy.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OutCallLocationManageActivity extends BaseActivity implements View.OnClickListener {

	private TextView title_text,delete_or_add_text;

	private AppContext appContext;

	private PullToRefreshListView addressListView;

	private OutCallLocationManageAdapter adapter;

	private LinearLayout progressLinearLayout, no_data, load_fail;

	private ClinicAddressManageEntity manageEntity;

	private LoadingDialog loading;

	private View lv_footer;

	private TextView lv_footer_more;

	private ProgressBar lv_footer_progress;

	private Handler lvHandler;

	/**
	 * Backing list shared with the adapter; it is changed in place and never reassigned, so
	 * notifyDataSetChanged picks up every change.
	 */
	private List<ClinicAddressEntity> itemEntities = new ArrayList<ClinicAddressEntity>();

	/**
	 * Running count of rows received from the server; it serves as the "nothing loaded" check and
	 * as the basis for the next page number.
	 */
	private int lvSumData = 0;

	/**
	 * A reply with fewer rows than this marks the list as fully loaded; exactly this many means
	 * another page may exist.
	 */
	private final int pageSize = 10;

	private TextView restTv;

	/**
	 * Schedule id from the Intent, sent along with the rest choice or the chosen address.
	 */
	private String doctorScheId;
	/**
	 * Title extra that selects the mode: address selection returns a result to the caller, while
	 * address editing opens the editor for a tapped row.
	 */
	private String mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_out_call_location_manage);

		// init must run first, because incidentInit and initListViewData use the views, adapter
		// and footer it creates.
		init();
		incidentInit();
		initListViewData();
	}

	private void init() {
		appContext = (AppContext) getApplication();
		doctorScheId = getIntent().getStringExtra("doctorScheId");
		mTitle = getIntent().getStringExtra("title");

		findViewById(R.id.left_icon).setOnClickListener(this);
		findViewById(R.id.back_img).setVisibility(View.VISIBLE);
		title_text = (TextView) findViewById(R.id.title_txt);
		title_text.setText("出诊地址设置");

		delete_or_add_text = (TextView) findViewById(R.id.save_text);
		delete_or_add_text.setText("添加");
		delete_or_add_text.setOnClickListener(this);
		delete_or_add_text.setVisibility(View.VISIBLE);

		restTv = (TextView) findViewById(R.id.rest_tv);
		restTv.setOnClickListener(this);

		progressLinearLayout = (LinearLayout) findViewById(R.id.patient_call_show_progressbar);
		no_data = (LinearLayout) findViewById(R.id.patient_call_no_data);
		load_fail = (LinearLayout) findViewById(R.id.patient_call_load_data_fail);

		addressListView = (PullToRefreshListView) findViewById(R.id.location_manage_listview);
		adapter = new OutCallLocationManageAdapter(this, appContext, itemEntities);
		addressListView.setAdapter(adapter);
		lv_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lv_footer_more = (TextView) lv_footer.findViewById(R.id.listview_foot_more);
		lv_footer_progress = (ProgressBar) lv_footer.findViewById(R.id.listview_foot_progress);
		addressListView.addFooterView(lv_footer);

		loading = new LoadingDialog(this);
		loading.setLoadText("努力加载中...");
		loading.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_icon) {
			finish();
		} else if (v.getId() == R.id.save_text) {
			Intent intent = new Intent(this, OutCallLocationEditActivity.class);
			intent.putExtra("outCall", "add");
			// Request code 0 makes onActivityResult reload the list when the editor returns
			// RESULT_OK.
			startActivityForResult(intent, 0);
		} else if (v.getId() == R.id.rest_tv) {
			// In editing mode the rest button only disables itself; in selection mode it returns
			// the rest choice to the caller.
			if ("出诊地址编辑".equals(mTitle)) {
				LogUtils.LOG_D(OutCallLocationManageActivity.class, "title 出诊地址编辑");
				restTv.setClickable(false);
			} else if ("选择就诊地址".equals(mTitle)) {
				LogUtils.LOG_D(OutCallLocationManageActivity.class, "title 选择就诊地址");
				Intent intent = new Intent(OutCallLocationManageActivity.this, PersonalDataActivity.class);
				intent.putExtra("clinicName", "休息");
				intent.putExtra("addressId", "111");
				// setRest starts a background request and returns at once, so the activity
				// finishes before the reply arrives; any error toast is posted to handler
				// afterwards.
				setRest(doctorScheId);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	/**
	 * Receives results of setRest (what 6) and saveScheduleSet (what 7). A null result means the
	 * call threw and shows a network toast, and any code other than "0000" shows the server's
	 * message; otherwise nothing is shown.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 6) {
				MessagesEntity messagesEntity = (MessagesEntity) msg.obj;
				if (messagesEntity != null) {
					if (!"0000".equals(messagesEntity.getCode())) {
						Toast.makeText(OutCallLocationManageActivity.this, messagesEntity.getErrorMsg(),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(OutCallLocationManageActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
				}
			}
			if (msg.what == 7) {
				MessagesEntity m = (MessagesEntity) msg.obj;
				if (m != null) {
					if (!"0000".equals(m.getCode())) {
						Toast.makeText(OutCallLocationManageActivity.this, m.getErrorMsg(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(OutCallLocationManageActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
				}
			}

		}

	};

	/**
	 * On an exception the message still goes out with a null obj, so the handler reports a network
	 * error instead of staying silent.
	 */
	private void setRest(final String scheduleId) {
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				try {
					MessagesEntity messagesEntity = appContext.setRest(OutCallLocationManageActivity.this, scheduleId);
					message.obj = messagesEntity;
					message.what = 6;
				} catch (Exception e) {
					message.obj = null;
					message.what = 6;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	public void saveScheduleSet(final String addressId, final String doctorScheId) {
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				try {
					MessagesEntity messagesEntity = appContext.saveScheduleSet(OutCallLocationManageActivity.this,
							addressId, doctorScheId);
					message.obj = messagesEntity;
					message.what = 7;
				} catch (Exception e) {
					message.obj = null;
					message.what = 7;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 0 && resultCode == RESULT_OK) {
			initListView();
		}

	}

	/**
	 * 在ListView中init数据
	 */
	private void initListViewData() {
		// 初始化列表数据的Handler
		lvHandler = getLvHandler(addressListView, adapter, lv_footer_more, lv_footer_progress);

		// Fetches only when nothing is loaded yet; initListView below reloads unconditionally.
		if (itemEntities.isEmpty()) {
			loadData(lvHandler, 2, 1);
		}
	}

	private void initListView() {
		// 初始化列表数据的Handler
		lvHandler = getLvHandler(addressListView, adapter, lv_footer_more, lv_footer_progress);
		// Action 2 replaces the whole list with page 1, so edits made in the editor appear.
		loadData(lvHandler, 2, 1);
	}

	private void incidentInit() {
		// 下拉刷新
		addressListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData(lvHandler, 2, 1);
			}
		});

		addressListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwards scroll events to the list itself so its pull-to-refresh header keeps
				// tracking the scroll.
				addressListView.onScrollStateChanged(view, scrollState);
				if (itemEntities.isEmpty())
					return;
				boolean scrollEnd = false;
				try {
					// Any exception from the position lookup leaves scrollEnd false, so no page is
					// requested.
					if (view.getPositionForView(lv_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
				}
				// Tag values set by getLvHandler: 1 means more pages may exist, 2 means a load is
				// running, 3 means everything is loaded, and 4 means the last load failed. Only 1
				// or 4 trigger a fetch.
				int lvDataState = StringUtils.toInt(addressListView.getTag());
				System.out.println(lvDataState);
				if (scrollEnd && lvDataState == 1 || scrollEnd
						&& lvDataState == 4) {
					// Setting the tag to 2 before the request stops later scroll events from
					// issuing a second fetch for the same page.
					addressListView.setTag(2);
					lv_footer_more.setText("加载中");
					lv_footer_progress.setVisibility(View.VISIBLE);

					// For example, with 20 rows loaded the next request is for page 3.
					int pageIndex = lvSumData / 10 + 1;
					loadData(lvHandler, 3, pageIndex);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				addressListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});

		addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is skipped and the other rows are read at position - 1, so row 0 is
				// not backed by itemEntities; footer taps are ignored too.
				if (position != 0 && view != lv_footer && mTitle != null && !"".equals(mTitle)) {
					if ("选择就诊地址".equals(mTitle)) {
						Intent intent = new Intent(OutCallLocationManageActivity.this, PersonalDataActivity.class);
						String clinicName = itemEntities.get(position - 1).getClinicName();
						int addressId = itemEntities.get(position - 1).getAddressId();
						intent.putExtra("clinicName", clinicName);
						intent.putExtra("addressId", addressId + "");
						// The schedule is saved in the background while the result is returned and
						// the activity closes right away.
						saveScheduleSet(addressId + "", doctorScheId);
						setResult(RESULT_OK, intent);
						finish();
					} else if ("出诊地址编辑".equals(mTitle)) {
						// The entity comes from the tag on the row's name view, not from
						// itemEntities, and is passed to the editor for editing.
						ClinicAddressEntity entity = (ClinicAddressEntity) view.findViewById(
								R.id.location_manage_item_name).getTag();
						Intent intent = new Intent(OutCallLocationManageActivity.this,
								OutCallLocationEditActivity.class);
						intent.putExtra("outCall", "edit");
						intent.putExtra("clinicAddressEntity", entity);
						startActivityForResult(intent, 0);
					}
				}
			}
		});

		load_fail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData(lvHandler, 2, 1);
			}
		});
	}

	/**
	 * 加载数据
	 */
	private void loadData(final Handler handler, final int action, final int page) {
		// Action 2 replaces the list with page 1 and action 3 appends the given page; the action
		// travels in arg1 to the list handler.
		loading.show();
		load_fail.setVisibility(View.GONE);
		no_data.setVisibility(View.GONE);
		// Once rows exist the list stays visible during paging; it is hidden only while nothing
		// has been loaded.
		if (lvSumData == 0) {
			addressListView.setVisibility(View.GONE);
		}
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// 获取分页集合
					manageEntity = appContext.getVisitsAddressList(OutCallLocationManageActivity.this, page + "");
					loading.dismiss();
					// what carries the page's row count, or -1 for a null result; the catch below
					// also uses -1, which getLvHandler treats as a failure.
					msg.what = manageEntity == null ? -1 : manageEntity.getList().size();
					msg.obj = manageEntity == null ? new ClinicAddressManageEntity() : manageEntity;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = new PatientManageEntity();
				}
				msg.arg1 = action;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Builds the Handler that applies a loadData result on the main thread: it merges the rows,
	 * sets the paging tag and footer text, and shows the no-data or failure view when nothing has
	 * been loaded.
	 */
	private Handler getLvHandler(final PullToRefreshListView lv, final BaseAdapter adapter, final TextView more,
			final ProgressBar progress) {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				lv_footer.setVisibility(View.VISIBLE);
				// On a failure itemEntities and lvSumData stay as they were.
				if (msg.what != -1)
					handleLvData(msg.what, msg.obj, msg.arg1, msg.arg2);

				// An empty reply on a first load shows the no-data view and hides the footer.
				if (lvSumData == 0 && msg.what == 0) {// 服务端数据返回为零
					adapter.notifyDataSetChanged();
					lv.setVisibility(View.GONE);
					no_data.setVisibility(View.VISIBLE);
					lv_footer.setVisibility(View.GONE);
				}

				// A short page (for example 7 rows) sets tag 3 and ends paging; a full page of 10
				// sets tag 1; a failure sets tag 4, so reaching the footer again retries.
				if (msg.what < pageSize && msg.what != -1) {
					lv.setTag(3);
					adapter.notifyDataSetChanged();
					more.setText("加载完毕");
					lv.setVisibility(View.VISIBLE);
				} else if (msg.what == pageSize) {
					lv.setTag(1);
					lv.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
					more.setText("加载更多");
				} else if (msg.what == -1) {
					lv.setTag(4);
					lv.setSelection(lvSumData);
					loading.dismiss();
					if (lvSumData == 0) {
						load_fail.setVisibility(View.VISIBLE);
					}
					lv_footer.setVisibility(View.VISIBLE);
					more.setText("加载出错,请检查网络");
				}
				// Refresh loads close the pull-to-refresh header with a timestamp and jump back to
				// the top.
				if (msg.arg1 == 2) {
					lv.onRefreshComplete("上次刷新于:" + new Date().toLocaleString());
					lv.setSelection(0);
				}
				progress.setVisibility(View.GONE);
			}
		};
	}

	/**
	 * 处理加载到的列表数据
	 */
	@SuppressWarnings("unchecked")
	private void handleLvData(int what, Object obj, int actiontype, int objtype) {
		switch (actiontype) {
		case 2:
			// Refresh: the count restarts at this page's size and the list is replaced.
			lvSumData = what;
			ClinicAddressManageEntity manageEntity = (ClinicAddressManageEntity) obj;
			itemEntities.clear();// 先清除原有数据
			itemEntities.addAll(manageEntity.getList());
			break;
		case 3:
			ClinicAddressManageEntity manageEntity1 = (ClinicAddressManageEntity) obj;
			// Append: lvSumData grows by the full page size, but rows whose addressId already
			// appears in the list are not added again.
			lvSumData += what;
			if (itemEntities.size() > 0) {
				for (ClinicAddressEntity post1 : manageEntity1.getList()) {
					boolean b = false;
					for (ClinicAddressEntity post2 : itemEntities) {
						// Comparing the string forms gives the same result as comparing the two
						// int ids directly.
						if (Integer.toString(post1.getAddressId()).equals(Integer.toString(post2.getAddressId()))) {
							b = true;
							break;
						}
					}
					if (!b)
						itemEntities.add(post1);

				}
			} else {
				// With an empty list there is nothing to deduplicate against, so the page is added
				// whole.
				itemEntities.clear();// 先清除原有数据
				itemEntities.addAll(manageEntity1.getList());
			}
			break;
		}
	}
}
