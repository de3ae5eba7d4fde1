/*
 * Shows one patient's prescriptions in a pull-to-refresh list that loads ten items per page.
 * loadData fetches a page on a background thread through AppContext and posts the item count and
 * entity to the handler built by getLvHandler. That handler merges the data via handleLvData and
 * stores a load state in the list's tag: 1 more pages, 2 loading, 3 all loaded, 4 last load
 * failed. The scroll listener reads that tag to decide when to request the next page. Pull-down,
 * the failure view and a result from RecipeUploadingActivity reload page one, and both top buttons
 * open RecipeUploadingActivity with the patient id and entity taken from the launching intent.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.adapter.RecipeViewAdapter;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.PatientManageEntity;
import com.elrivia.yy.entity.PatientManageItemEntity;
import com.elrivia.yy.entity.PrescriptionItemEntity;
import com.elrivia.yy.entity.PrescriptionListEntity;
import com.elrivia.yy.ui.PullToRefreshListView;
import com.elrivia.yy.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecipeViewActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout back_ckcf_button, back_ckcf_addhz_button;// 返回按钮和添加处方按钮
	private LinearLayout progressLinearLayout;
	private Button recipe_view_button;// 传输处方
	private LinearLayout no_data, load_fail;
	private RecipeViewAdapter recipeViewAdapter;
	private Handler lvHandler;
	private View lv_footer;
	private TextView lv_footer_more;
	private ProgressBar lv_footer_progress;
	private AppContext appContext;
	private PullToRefreshListView recipeListView;
	private PrescriptionListEntity prescriptionList;
	/**
	 * Backing list shared with the adapter; it is only changed on the UI thread inside
	 * handleLvData, and the handler notifies the adapter afterwards.
	 */
	private List<PrescriptionItemEntity> prescriptionItem = new ArrayList<PrescriptionItemEntity>();

	/**
	 * Running count of loaded items, used both to derive the next page number and to decide
	 * whether the empty and failure views apply.
	 */
	private int lvSumData = 0;
	/**
	 * A page that returns exactly this many items is taken to mean another page may follow.
	 */
	private final int pageSize = 10;
	
	private String patientId;
	private PatientManageItemEntity entity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recipe_view);
		init();
		incidentInit();
		initListViewData();
	}

	/**
	 * 初始化控件
	 * 
	 */
	private void init() {
		appContext = (AppContext) getApplication();
		// getExtras() must be non-null, so the launching intent has to carry "patientId" and
		// "addEntity"; both are forwarded unchanged to RecipeUploadingActivity.
		patientId = getIntent().getExtras().getString("patientId");		
		entity = (PatientManageItemEntity) getIntent().getExtras().getSerializable("addEntity");
		back_ckcf_button = (LinearLayout) findViewById(R.id.back_ckcf_button);
		back_ckcf_addhz_button = (LinearLayout) findViewById(R.id.back_ckcf_addhz_button);
		recipe_view_button = (Button) findViewById(R.id.recipe_view_button);

		back_ckcf_button.setOnClickListener(this);
		recipe_view_button.setOnClickListener(this);
		back_ckcf_addhz_button.setOnClickListener(this);

		progressLinearLayout = (LinearLayout) findViewById(R.id.recipe_view_show_progressbar);
		no_data = (LinearLayout) findViewById(R.id.recipe_view_no_data);
		load_fail = (LinearLayout) findViewById(R.id.recipe_view_load_data_fail);
		recipeListView = (PullToRefreshListView) findViewById(R.id.recipe_view_listview);

		recipeViewAdapter = new RecipeViewAdapter(
				RecipeViewActivity.this, appContext, prescriptionItem);

		recipeListView.setAdapter(recipeViewAdapter);
		lv_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lv_footer_more = (TextView) lv_footer
				.findViewById(R.id.listview_foot_more);
		lv_footer_progress = (ProgressBar) lv_footer
				.findViewById(R.id.listview_foot_progress);

		// The footer's position is later compared with the last visible position to detect that
		// the user has scrolled to the end.
		recipeListView.addFooterView(lv_footer);
	}

	/**
	 * listview加载数据
	 * 
	 */
	private void initListViewData() {
		lvHandler = getLvHandler(recipeListView, recipeViewAdapter, lv_footer_more,
				lv_footer_progress);
		// On first creation the list is empty, so page 1 is loaded with action 2, which replaces
		// the contents.
		if (prescriptionItem.isEmpty()) {
			loadData(lvHandler, 2, 1);
		}
	}
	
	/**
	 * Unlike initListViewData, this reloads page 1 even when items are already shown; it runs
	 * after an upload screen returns.
	 */
	private void initListViewDataRef() {
		lvHandler = getLvHandler(recipeListView, recipeViewAdapter, lv_footer_more,
				lv_footer_progress);
		loadData(lvHandler, 2, 1);
	}
	/**
	 * 事件处理
	 * 
	 */
	private void incidentInit() {
		// 下拉刷新
		recipeListView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						loadData(lvHandler, 2, 1);
					}
				});

		// 滚动监听，滚到底部时加载下一页
		recipeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Forwarded so PullToRefreshListView can still track its pull-down header.
				recipeListView.onScrollStateChanged(view, scrollState);

				if (prescriptionItem.isEmpty())
					return;

				boolean scrollEnd = false;
				try {
					// Any exception while locating the footer is treated as not being at the end.
					if (view.getPositionForView(lv_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				int lvDataState = StringUtils
						.toInt(recipeListView.getTag());
				System.out.println(lvDataState);
				// 1: 还有更多, 4: 上次加载出错
				if (scrollEnd && lvDataState == 1 || scrollEnd && lvDataState == 4) {
					recipeListView
							.setTag(2);
					lv_footer_more.setText("加载中");
					lv_footer_progress.setVisibility((0));

					// Example: after two full pages lvSumData is 20, so 20 / 10 + 1 requests page
					// 3, and action 3 appends it.
					int pageNum = (lvSumData / pageSize) + 1;

					loadData(lvHandler,
							3,
							pageNum);
				}

			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				recipeListView.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});

		recipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0)
					return;
				if (view == lv_footer)
					return;						
			}
		});

		// 无数据或者加载失败
		load_fail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadData(lvHandler, 2, 1);
			}
		});
	}

	/**
	 * 线程加载数据
	 * 
	 * @param handler
	 * @param action
	 * @param p 页码
	 */
	private void loadData(final Handler handler, final int action,
			final int p) {
		load_fail.setVisibility(View.GONE);
		no_data.setVisibility(View.GONE);
		// On the first load the list is hidden, and the handler makes it visible again when a page
		// arrives.
		if (lvSumData == 0) {
			recipeListView.setVisibility(View.GONE);
		}
		
		// The network call runs off the UI thread, and its results reach the views only through
		// the handler's message.
		new Thread() {			
			@Override
			public void run() {				
				Message msg = new Message();
				try {					
					prescriptionList = appContext.getPrescriptionList(
							RecipeViewActivity.this,
							patientId,
							"" + p);

					// what carries this page's item count, or -1 on a null result or an exception;
					// arg1 carries the action so the handler knows whether to replace (2) or
					// append (3).
					msg.what = prescriptionList == null ? -1 : prescriptionList
							.getList().size();
					msg.obj = (prescriptionList == null) ? new PrescriptionListEntity()
							: prescriptionList;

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

	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress) {
		return new Handler() {

			public void handleMessage(Message msg) {
				
				lv_footer.setVisibility(View.VISIBLE);

				if (msg.what != -1) {
					handleLvData(msg.what, msg.obj, msg.arg1, msg.arg2);
				}

				if (lvSumData == 0 && msg.what == 0) {
					adapter.notifyDataSetChanged();
					lv.setVisibility(View.GONE);
					no_data.setVisibility(View.VISIBLE);
					lv_footer.setVisibility(View.GONE);
				}

				// Fewer than pageSize items means the last page was reached, so the tag becomes 3.
				// Exactly pageSize sets tag 1 so scrolling can load more, and failure sets tag 4
				// so the next scroll to the end retries. Example: 7 items shows "加载完毕".
				if (msg.what < pageSize && msg.what != -1) {
					lv.setTag(3);
					recipeViewAdapter.notifyDataSetChanged();
					more.setText("加载完毕");
					lv.setVisibility(View.VISIBLE);
				} else if (msg.what == pageSize) {
					lv.setTag(1);
					lv.setVisibility(View.VISIBLE);
					recipeViewAdapter.notifyDataSetChanged();
					more.setText("加载更多");
				} else if (msg.what == -1) {
					lv.setTag(4);
					// Keeps the list positioned at the items already loaded when a page fails.
					lv.setSelection(lvSumData); // 设置选中项

					if (lvSumData == 0)
						load_fail.setVisibility(View.VISIBLE);
					lv_footer.setVisibility(View.VISIBLE);
					more.setText("加载出错,请检查网络");
				}
				// Action 2 is a full reload, so the refresh header is closed with a timestamp and
				// the list returns to the top.
				if (msg.arg1 == 2) {
					lv.onRefreshComplete("上次刷新于:"
							+ new Date().toLocaleString());
					lv.setSelection(0);
				}
				progress.setVisibility(View.GONE);
			}
		};
	}

	/**
	 * Runs on the UI thread from the handler; what is the page's item count and obj is the
	 * PrescriptionListEntity.
	 */
	private void handleLvData(int what, Object obj, int actiontype, int objtype) {
		switch (actiontype) {
		case 2: {
			// A reload replaces everything, so the count restarts at this page's size.
			lvSumData = what; // 保存总数
			PrescriptionListEntity prescriptionList = (PrescriptionListEntity) obj; // 新的post entity

			prescriptionItem.clear();
			prescriptionItem.addAll(prescriptionList.getList());

			break;
		}

		// 下滑加载更多
		case 3: {

			PrescriptionListEntity prescriptionList = (PrescriptionListEntity) obj; 
			// Adding the page size moves the next page number forward: 10 + 10 = 20 gives page 3.
			lvSumData += what; // 增量
			if (prescriptionItem.size() > 0) {
				for (PrescriptionItemEntity post1 : prescriptionList
						.getList()) {
					boolean b = false;
					for (PrescriptionItemEntity post2 : prescriptionItem) {
					}
					if (!b)
						prescriptionItem.add(post1);
				}
			} else {
				prescriptionItem.clear();
				prescriptionItem.addAll(prescriptionList.getList());
			}
			break;
		}
		}
	}
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches both launches in onClick, and result code 1 from the upload
		// screen triggers a full reload.
		if (requestCode == 0 && resultCode == 1) {
			initListViewDataRef();
		}
	}

	@Override
	public void onClick(View v) {
		// One listener serves all three buttons, so the id decides the action; the two add buttons
		// behave identically.
		if (v.getId() == back_ckcf_button.getId()) {
			this.finish();
		} else if (v.getId() == recipe_view_button.getId()) {
			Intent intent = new Intent(RecipeViewActivity.this, RecipeUploadingActivity.class);
			intent.putExtra("patientId", patientId);
			intent.putExtra("addEntity", entity);
			startActivityForResult(intent, 0);
		} else if (v.getId() == back_ckcf_addhz_button.getId()) {
			Intent intent = new Intent(RecipeViewActivity.this, RecipeUploadingActivity.class);
			intent.putExtra("patientId", patientId);
			intent.putExtra("addEntity", entity);
			startActivityForResult(intent, 0);
		}

	}

}
