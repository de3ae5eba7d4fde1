/*
 * Lists prescription orders for the type string given at construction, "1", "2" or "3", which is
 * also sent as the pay state of each request. getOrderList fetches one page on a background thread
 * and passes the result to handler. The handler appends the page to orderEntities, records the
 * server's page counters and advances current_page. The scroll listener asks for the next page
 * when the last row is visible and scrolling stops, until current_page passes total_page.
 */
package com.elrivia.yy.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.adapter.PrescriptionOrderAdapter;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.OrderEntity;
import com.elrivia.yy.entity.OrderEntityList;
import com.elrivia.yy.ui.LoadingDialog;

import java.util.List;

public class OrderFragment extends Fragment{
	private Context mContext;
	private View mBaseView;
	private LoadingDialog loading;
	private AppContext appContext;
	/**
	 * After each successful load, current_page holds the next page to request, and total_page is
	 * the server's page count.
	 */
	private int current_page,total_page;
	private ListView order_lv;
	private String type;
	private List<OrderEntity> orderEntities;
	private PrescriptionOrderAdapter adapter;
	/**
	 * Set by onScroll when the last row, which can be the footer, is on screen; read when
	 * scrolling stops.
	 */
	private boolean isLoad;
	private View footView;
	private TextView listview_foot_more;
	private ProgressBar listview_foot_progress;
	public OrderFragment(){}
	public OrderFragment(String str){
		this.type = str;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		mContext = getActivity();
		mBaseView = inflater.inflate(R.layout.fragment_order, null);
		init();
		return mBaseView;
	}

	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed for every message, including failures.
			if(loading.isShowing()){
				loading.dismiss();
			}
			if(msg.what == 1){
				OrderEntityList en = (OrderEntityList) msg.obj;
				if(en != null){
					if ("0000".equals(en.getCode())) {
						// Later pages are appended, but while the adapter is still empty the
						// returned list replaces orderEntities.
						if(!adapter.isEmpty() && orderEntities != null ){
							orderEntities.addAll(en.getList());
						}else{
							orderEntities = en.getList();
						}
						current_page = en.getCurrentPage();
						total_page = en.getTotalPageSize();
						adapter.setList(orderEntities);
						// A reply of page 1 of 3 sets current_page to 2. Page 3 of 3 sets it to 4,
						// which stops further loads and shows the no-more text.
						if(current_page <= total_page){
							current_page +=1;
						}
					} else {
						Toast.makeText(getActivity(), en.getErrorMsg(), Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getActivity(), "网络异常！", Toast.LENGTH_SHORT).show();
				}
			}else if(msg.what == -1){
				Toast.makeText(getActivity(), "网络异常！", Toast.LENGTH_SHORT).show();
			}
		}
	};
	private void init(){
		loading = new LoadingDialog(getActivity());
		appContext = (AppContext)getActivity().getApplication();
		loading.setLoadText("加载中...");
		loading.setCanceledOnTouchOutside(false);
		// Every type starts from page "1".
		if("1".equals(type)){
			adapter = new PrescriptionOrderAdapter(mContext, orderEntities, "1");
			adapter.setList(null);
			getOrderList("1", "1");
		}else if("2".equals(type)){
			adapter = new PrescriptionOrderAdapter(mContext, orderEntities, "2");
			getOrderList("1", "2");
		}else if("3".equals(type)){
			adapter = new PrescriptionOrderAdapter(mContext, orderEntities, "3");
			getOrderList("1", "3");
		}
		order_lv = (ListView)mBaseView.findViewById(R.id.order_lv);
		order_lv.setAdapter(adapter);
		footView = LayoutInflater.from(mContext).inflate(R.layout.listview_footer, null);
		listview_foot_progress = (ProgressBar) footView.findViewById(R.id.listview_foot_progress);
		listview_foot_more = (TextView) footView.findViewById(R.id.listview_foot_more);
		order_lv.addFooterView(footView);
		order_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//当停止滑动的时候加载数据
				if(isLoad && scrollState == SCROLL_STATE_IDLE && current_page <= total_page){
					listview_foot_more.setVisibility(View.VISIBLE);
					listview_foot_progress.setVisibility(View.VISIBLE);
					listview_foot_more.setText("正在获取更多数据...");
					if("1".equals(type)){
						getOrderList(current_page+"", "1");
					}else if("2".equals(type)){
						getOrderList(current_page+"", "2");
					}else if("3".equals(type)){
						getOrderList(current_page+"", "3");
					}
				}else if(current_page > total_page){
					listview_foot_progress.setVisibility(View.GONE);
					listview_foot_more.setText("没有更多数据了");
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				//第一个可见条目+可见条目数量 == 总条目数
				isLoad = firstVisibleItem + visibleItemCount == totalItemCount;
			}
		});
	}
	private void getOrderList(final String page,final String payState){
		// Each request shows the dialog, and the handler dismisses it when the reply arrives.
		if(loading != null){
			loading.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				try {
					// Failures send what -1 with the exception attached, and the handler shows a
					// network error toast.
					message.obj =  appContext.getOrderList(getActivity(), page, payState);
					message.what = 1;
				} catch (Exception e) {
					message.obj = e;
					message.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}).start();
	}
}
