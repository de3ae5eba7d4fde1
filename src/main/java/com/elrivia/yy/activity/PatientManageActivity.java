/*
 * Shows the patient list in pages of ten, with pull-to-refresh, load-more at the footer and
 * buttons that open PatientEditActivity to add a patient. loadData fetches one page through
 * AppContext on a worker thread. It posts the item count in what (-1 on failure) and the action in
 * arg1 (2 refresh, 3 load more) to the handler built by getLvHandler. That handler merges the page
 * through handleLvData and then uses the list's tag as a load state: 1 more may follow, 2 loading,
 * 3 all loaded, 4 last load failed. The scroll listener reads that tag to decide whether reaching
 * the footer starts the next page, and a result of 1 from the edit page reloads page one.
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
import com.elrivia.yy.adapter.PatientManageAdapter;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.PatientManageEntity;
import com.elrivia.yy.entity.PatientManageItemEntity;
import com.elrivia.yy.ui.PullToRefreshListView;
import com.elrivia.yy.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PatientManageActivity extends BaseActivity implements View.OnClickListener{
	private AppContext appContext;
	private LinearLayout back_hzgl_button,back_hzgl_add_button;
	private Button diagnosis_ap_setting_save;
	private LinearLayout load_fail,progressLinearLayout,no_data;//加载，无网络，无数据 布局
	private PullToRefreshListView patientListView; //上拉下拉刷新 ListView
	private PatientManageEntity patientManageEntity;
	/**
	 * Backing list shared with the adapter; it is changed only in handleLvData on the main thread,
	 * followed by notifyDataSetChanged.
	 */
	private List<PatientManageItemEntity> patientManageItemEntities = new ArrayList<PatientManageItemEntity>();
	//下拉刷新后设置到ListView 中的Handler
	private Handler lvHandler;
	private View lv_footer;
	private PatientManageAdapter patientManageAdapter;
	/**
	 * Running count of items received, used to compute the next page number; a refresh resets it,
	 * and each load-more page adds its full size, including patients skipped as duplicates.
	 */
	private int lvSumData=0; //ListView 中 总数据条数
    private TextView lv_footer_more;
	private ProgressBar  lv_footer_progress;
	private final int pageSize = 10; // 分页大小
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_manage);
		init();
		incidentInit();
		initListViewData();
	}
	
	private void init() {
		appContext = (AppContext) getApplication();
		back_hzgl_button = (LinearLayout) findViewById(R.id.back_hzgl_button);
		back_hzgl_add_button = (LinearLayout) findViewById(R.id.back_hzgl_add_button);
		diagnosis_ap_setting_save = (Button) findViewById(R.id.diagnosis_ap_setting_save);
		back_hzgl_button.setOnClickListener(this);
		diagnosis_ap_setting_save.setOnClickListener(this);
		back_hzgl_add_button.setOnClickListener(this);
		
		//listview
		progressLinearLayout = (LinearLayout) findViewById(R.id.patient_manage_show_progressbar);
	    no_data = (LinearLayout) findViewById(R.id.patient_manage_no_data);
		load_fail =  (LinearLayout) findViewById(R.id.patient_manage_load_data_fail);
		patientListView = (PullToRefreshListView) findViewById(R.id.patient_manage_listview);
		patientManageAdapter = new PatientManageAdapter(this, appContext, patientManageItemEntities);
		patientListView.setAdapter(patientManageAdapter);
		lv_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lv_footer_more = (TextView) lv_footer.findViewById(R.id.listview_foot_more);
		lv_footer_progress = (ProgressBar) lv_footer.findViewById(R.id.listview_foot_progress);
		patientListView.addFooterView(lv_footer);
	}

	private void initListViewData() {
		lvHandler = getLvHandler(patientListView, patientManageAdapter, lv_footer_more,lv_footer_progress);
		// Loads page one only when nothing is shown yet; initListViewDataRef below reloads
		// unconditionally.
		if (patientManageItemEntities.isEmpty()) {
			loadData(lvHandler,2,1);
		}
	}
	
	private void initListViewDataRef() {
		// Rebuilds the handler and refetches page one, replacing the list after an add or edit.
		lvHandler = getLvHandler(patientListView, patientManageAdapter, lv_footer_more,lv_footer_progress);
		loadData(lvHandler,2,1);
	}
	
	//监听下拉刷新事件，滚动条事件
	private void incidentInit() {
		patientListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData(lvHandler,2,1);
			}
		});
		
		patientListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			/**
			 *  OnScrollListener.SCROLL_STATE_IDLE {note static constant}. 
			 *  The view is not scrolling. Note navigating the list using the trackball counts as being in the idle state since these transitions are not animated.
			 *  正常情况？
			 *  OnScrollListener.SCROLL_STATE_TOUCH_SCROLL  {note static constant}.
			 *  The user is scrolling using touch, and their finger is still on the screen
			 *  正在滑动时的效果？
			 *  OnScrollListener.SCROLL_STATE_FLING {note static constant}.
			 *  The user had previously been scrolling using touch and had performed a fling.
			 *  手松后，惯性滑动时的效果？
			 */
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				patientListView.onScrollStateChanged(view, scrollState);
				
				//数据为空不用继续下面代码了,数据非空才进行  等待刷新事件    之后进行下面的加载更多事件
				if(patientManageItemEntities.isEmpty())
					return;
				
				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// The footer counts as reached when its position equals the last visible one;
					// any exception here leaves scrollEnd false.
					if(view.getPositionForView(lv_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
				}
				
				// Tag 1 (full page last time) and tag 4 (last load failed) both allow a request,
				// while 2 (loading) and 3 (short page received) block it, so a second fetch
				// doesn't start while one is running.
				int lvDataState = StringUtils.toInt(patientListView.getTag());
				System.out.println(lvDataState);
				if(scrollEnd && lvDataState==1)
				{
					patientListView.setTag(2);
					lv_footer_more.setText("加载中");
					lv_footer_progress.setVisibility(View.VISIBLE);
					//当前pageIndex
					int pageIndex = lvSumData/pageSize;
					loadData(lvHandler,3,pageIndex+1);
				}
				else if(scrollEnd && lvDataState==4)
				{
					patientListView.setTag(2);
					lv_footer_more.setText("加载中");
					lv_footer_progress.setVisibility(View.VISIBLE);
					//当前pageIndex
					int pageIndex = lvSumData/pageSize;
					loadData(lvHandler,3,pageIndex+1);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				patientListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		
		//设置某个item的点击事件
		patientListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// 点击头部、底部栏无效
				if(position == 0 || view == lv_footer) return;
		
		}
		});
		
		// 点击加载失败布局
		load_fail.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				 loadData(lvHandler,2,1);										
			}
		});
	}
	
	//从服务器加载数据
	private void loadData(final Handler handler, final int action, final int pageIndex) {
		//reset gui to fine gui
		load_fail.setVisibility(View.GONE);
		no_data.setVisibility(View.GONE);
        // On the first load, the list is hidden until the handler chooses between list, empty view
        // and failure view.
        if(lvSumData == 0)
        	patientListView.setVisibility(View.GONE);
      
		new Thread(){
			public void run() {
				Message msg = new Message();
				try {
					patientManageEntity = appContext.getPatientList(PatientManageActivity.this,pageIndex+"");
					// what carries the number of items received, or -1 when the call returned null
					// or threw; the handler relies on it to choose the footer state.
					msg.what = patientManageEntity==null ? -1 : patientManageEntity.getList().size();
					msg.obj = patientManageEntity==null ? new PatientManageEntity() : patientManageEntity;//保存
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = new PatientManageEntity();
				}
				// arg1 tells the handler whether to replace the list (2) or append to it (3).
				msg.arg1 = action;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	private Handler getLvHandler(final PullToRefreshListView lv,final BaseAdapter adapter,final TextView more,final ProgressBar progress){
		return new Handler(){
			public void handleMessage(Message msg) {
				lv_footer.setVisibility(View.VISIBLE);
				// Failed loads leave the list untouched, so items already shown stay.
				if(msg.what!=-1)
					handleLvData(msg.what, msg.obj, msg.arg1, msg.arg2);
				// No data after the first page: show the empty-data layout and hide the footer.
				if(lvSumData==0 && msg.what==0){
					adapter.notifyDataSetChanged();
					lv.setVisibility(View.GONE);
					no_data.setVisibility(View.VISIBLE);
					lv_footer.setVisibility(View.GONE);
				}
				//数据加载完
				if(msg.what < pageSize && msg.what!=-1){
					lv.setTag(3);
					patientManageAdapter.notifyDataSetChanged();
					more.setText("加载完毕");
					lv.setVisibility(View.VISIBLE);
				}
				//数据还可以加载更多
				else if(msg.what == pageSize){
					lv.setTag(1);
					lv.setVisibility(View.VISIBLE);
					patientManageAdapter.notifyDataSetChanged();//通知listview数据更新了
					more.setText("加载更多");
				}
				//数据加载错误
				else if(msg.what==-1){
					// Tag 4 lets a later scroll to the footer retry; the full-page failure layout
					// appears only when nothing was loaded yet.
					lv.setTag(4);
					lv.setSelection(lvSumData);//跳到第一条新数据
					if(lvSumData == 0)
						load_fail.setVisibility(View.VISIBLE);
					lv_footer.setVisibility(View.VISIBLE);
					more.setText("加载出错,请检查网络");
				}
				// A refresh ends the pull-to-refresh animation with the current time and scrolls
				// back to the top.
				if(msg.arg1 == 2){
					lv.onRefreshComplete("上次刷新于:"+new Date().toLocaleString());
					lv.setSelection(0);//返回顶部
				}
				progress.setVisibility(View.GONE);
			}
		};
	}
	
	/**
	 * 处理ListView数据
	 */
	private void handleLvData(int hasdata,Object obj,int actionType,int objType){
		// Action 2 replaces the list with the page and resets the count. Action 3 adds to the
		// count and appends only patients whose id isn't listed yet; for example, a page with ids
		// 5 and 9 when 5 is shown adds only 9.
		switch (actionType) {
		case 2:
			lvSumData = hasdata;
			PatientManageEntity manageEntity = (PatientManageEntity) obj;
			patientManageItemEntities.clear();// 先清除原有数据
			patientManageItemEntities.addAll(manageEntity.getList());
			break;
		case 3:
			PatientManageEntity manageEntity2 = (PatientManageEntity) obj;
			lvSumData += hasdata;
			if (patientManageItemEntities.size() > 0) {
				for (PatientManageItemEntity post1 : manageEntity2.getList()) {
					boolean b = false;
					//跳过列表中已有的患者
					for (PatientManageItemEntity post2 : patientManageItemEntities ) {
						// Ids are compared as decimal strings, which matches comparing the int
						// values.
						if (Integer.toString(post1.getPatientId()).equals(Integer.toString(post2.getPatientId()))) {
							b = true;
							break;
						}
					}
					if (!b) {
						patientManageItemEntities.add(post1);
					}
				}
			}else {
				patientManageItemEntities.clear();// 先清除原有数据
				patientManageItemEntities.addAll(manageEntity2.getList());
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//添加患者、修改患者
		if (requestCode == 0 && resultCode == 1) {
			initListViewDataRef();
		}
	}
	
	@Override
	public void onClick(View v) {
		//点击页面的添加病人按钮
		if (v.getId() == diagnosis_ap_setting_save.getId()) {
			// Both add buttons open the edit page in add mode with request code 0, so
			// onActivityResult can reload the list.
			Intent intent = new Intent(this,PatientEditActivity.class);
			//用于区分 添加患者和更新患者，  true 为更新   false 为 添加
			intent.putExtra("deletehz", "false");
			startActivityForResult(intent, 0);
		}
		//点击返回上级页面
		else if (v.getId() == back_hzgl_button.getId()) {
			finish();
		}
		//点击添加患者按钮
		else if (v.getId() == back_hzgl_add_button.getId()) {
			Intent intent = new Intent(this,PatientEditActivity.class);
			//用于区分 添加患者和更新患者，  true 为更新   false 为 添加
			intent.putExtra("deletehz", "false");
			startActivityForResult(intent, 0);
		}
	}
}
