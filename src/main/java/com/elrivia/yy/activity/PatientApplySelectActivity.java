/*
 * Shows a paged list of applications with pull-to-refresh and load-more-on-scroll. loadData
 * fetches one page on a worker thread and sends a message whose what is the item count, or -1 on
 * failure, and whose arg1 is the action: 2 replaces the list and 3 appends to it. The handler
 * built by getLvHandler merges the page through handleLvData, toggles the empty, failure and list
 * views, and records a state in the list's tag. The scroll listener reads that tag to decide
 * whether another page may be requested. The tag states are 1 more available, 2 loading, 3 all
 * loaded and 4 last load failed.
 */
package com.elrivia.yy.activity;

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

import com.elrivia.yy.R;
import com.elrivia.yy.adapter.PatientApplySelectAdapter;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.ApplyEntity;
import com.elrivia.yy.entity.ApplyManageEntity;
import com.elrivia.yy.entity.PatientManageEntity;
import com.elrivia.yy.ui.LoadingDialog;
import com.elrivia.yy.ui.PullToRefreshListView;
import com.elrivia.yy.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PatientApplySelectActivity extends BaseActivity {
    private LinearLayout back_hzsqcx_button;
    private PullToRefreshListView applyListView;
    /**
     * Shared by reference with the adapter, so notifyDataSetChanged shows whatever handleLvData
     * has put here.
     */
    private List<ApplyEntity> applyManageItemEntities = new ArrayList<ApplyEntity>();
    private Handler lvHandler;
    private PatientApplySelectAdapter patientApplySelectAdapter;
    private LinearLayout progressLinearLayout, no_data, load_fail;
    private View lv_footer;
    private TextView lv_footer_more;
    private ProgressBar lv_footer_progress;
    /**
     * Counts every item the server returned, duplicates included, and is used to derive the next
     * page number.
     */
    private int lvSumData = 0;// 数据总数
    private final int pageSize = 10;// 每页多少条数据
    private ApplyManageEntity applyManageEntity;
    private LoadingDialog loading;

    private AppContext appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_apply_select);
        init();
        incidentInit();
        // Must run after init and incidentInit, because the handler captures the list and footer
        // views created in init.
        initListViewData();

    }

    /**
     * 初始化加载数据
     */
    private void init() {
        appContext = (AppContext) getApplication();
        back_hzsqcx_button = (LinearLayout) findViewById(R.id.back_hzsqcx_button);
        progressLinearLayout = (LinearLayout) findViewById(R.id.patient_apply_show_progressbar);
        no_data = (LinearLayout) findViewById(R.id.patient_apply_no_data);
        load_fail = (LinearLayout) findViewById(R.id.patient_apply_load_data_fail);
        applyListView = (PullToRefreshListView) findViewById(R.id.patient_apply_listview);
        patientApplySelectAdapter = new PatientApplySelectAdapter(appContext, this, applyManageItemEntities);
        applyListView.setAdapter(patientApplySelectAdapter);
        lv_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
        lv_footer_more = (TextView) lv_footer.findViewById(R.id.listview_foot_more);
        lv_footer_progress = (ProgressBar) lv_footer.findViewById(R.id.listview_foot_progress);
        applyListView.addFooterView(lv_footer);
        loading = new LoadingDialog(this);
        loading.setLoadText("努力加载中...");
        loading.setCanceledOnTouchOutside(false);
        back_hzsqcx_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * 初始化List数据
     */
    private void initListViewData() {
        lvHandler = this.getLvHandler(applyListView, patientApplySelectAdapter, lv_footer_more, lv_footer_progress);
        if (applyManageItemEntities.isEmpty()) {
            // Action 2 with page 1 is a full reload that replaces the list.
            loadData(lvHandler, 2, 1);
        }

    }

    /**
     * 事件处理初始化
     */
    private void incidentInit() {

        applyListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 异步加载数据
                loadData(lvHandler, 2, 1);
            }
        });
        applyListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                applyListView.onScrollStateChanged(view, scrollState);

                // 数据为空不往下执行
                if (applyManageItemEntities.isEmpty())
                    return;

                // 判断是否滚动到底部
                boolean scrollEnd = false;
                // An exception while locating the footer leaves scrollEnd false, so no page is
                // requested.
                try {
                    if (view.getPositionForView(lv_footer) == view.getLastVisiblePosition())
                        scrollEnd = true;
                } catch (Exception e) {
                }
                int lvDataState = StringUtils.toInt(applyListView.getTag());
                System.out.println(lvDataState);
                // Only states 1 (more available) and 4 (last load failed) start a load. Setting
                // the tag to 2 first stops further scroll events from starting duplicate loads
                // until the handler records a new state.
                if (scrollEnd && lvDataState == 1) {
                    applyListView.setTag(2);
                    lv_footer_more.setText("加载中");
                    lv_footer_progress.setVisibility(View.VISIBLE);
                    // Example: with lvSumData 20 and pageSize 10 the next page is 20 / 10 + 1 = 3.
                    int pageIndex = (lvSumData / pageSize) + 1;
                    loadData(lvHandler, 3, pageIndex);
                } else if (scrollEnd && lvDataState == 4) {
                    applyListView.setTag(2);
                    lv_footer_more.setText("加载中");
                    lv_footer_progress.setVisibility(View.VISIBLE);
                    int pageIndex = (lvSumData / pageSize) + 1;
                    loadData(lvHandler, 3, pageIndex);
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                applyListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        applyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the pull-to-refresh header; that row and the footer are ignored,
                // and other rows trigger nothing either.
                if ((position == 0) || (view == lv_footer)) {
                    return;
                }
            }
        });
        load_fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the failure panel retries as a full reload from page 1.
                loadData(lvHandler, 2, 1);
            }
        });

    }

    /**
     * 加载数据
     *
     * @param handler
     * @param action
     */
    private void loadData(final Handler handler, final int action, final int page) {
        loading.show();
        load_fail.setVisibility(View.GONE);
        no_data.setVisibility(View.GONE);
        // The list stays hidden while nothing has loaded yet, so an empty list is not shown behind
        // the loading dialog.
        if (lvSumData == 0) {
            applyListView.setVisibility(View.GONE);
        }
        new Thread() {
            public void run() {
                Message msg = new Message();
                int resultSize = 0;
                try {
                    applyManageEntity = appContext.alreadyApplyForAffirm(PatientApplySelectActivity.this, page + "");
                    loading.dismiss();
                    // A null entity gives -1, the same failure signal as an exception; a null list
                    // would throw here and also end up as -1 through the catch.
                    resultSize = (applyManageEntity == null) ? -1
                            : (applyManageEntity.getList().size());
                    msg.obj = (applyManageEntity == null) ? new ApplyManageEntity()
                            : applyManageEntity;

                } catch (Exception e) {
                    e.printStackTrace();
                    loading.dismiss();
                    resultSize = -1;
                    // This object is never cast, because what is -1 and the handler skips
                    // handleLvData for -1.
                    msg.obj = new PatientManageEntity();
                }
                // what carries the page's item count, and the handler compares it with pageSize to
                // pick the next tag state.
                msg.what = resultSize;
                msg.arg1 = action;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 接下来处理逻辑
     *
     * @param lv
     * @param adapter
     * @param more
     * @param progress
     * @return
     */
    private Handler getLvHandler(final PullToRefreshListView lv, final BaseAdapter adapter, final TextView more,
                                 final ProgressBar progress) {
        return new Handler() {
            public void handleMessage(Message msg) {
                lv_footer.setVisibility(View.VISIBLE);
                if (msg.what != -1) {
                    handleLvData(msg.what, msg.obj, msg.arg1, msg.arg2);
                }
                // The empty panel replaces the list only when the first load returned zero items.
                if (lvSumData == 0 && msg.what == 0) { // 页面没有数据
                    adapter.notifyDataSetChanged();
                    lv.setVisibility(View.GONE);
                    no_data.setVisibility(View.VISIBLE);
                    lv_footer.setVisibility(View.GONE);
                }
                // A short page is the last one. Example: 7 items sets tag 3 and shows "加载完毕", so
                // scrolling stops requesting pages. A count above pageSize matches no branch, so
                // the tag stays as it was.
                if (msg.what < pageSize && msg.what != -1) {
                    lv.setTag(3);
                    patientApplySelectAdapter.notifyDataSetChanged();
                    more.setText("加载完毕");
                    lv.setVisibility(View.VISIBLE);
                } else if (msg.what == pageSize) {
                    lv.setTag(1);
                    lv.setVisibility(View.VISIBLE);
                    patientApplySelectAdapter.notifyDataSetChanged();// 通知ListView数据刷新
                    more.setText("加载更多");
                } else if (msg.what == -1) {
                    // 有异常--显示加载出错
                    lv.setTag(4);
                    // On failure the position is kept at the existing data, and the failure panel
                    // appears only when nothing has loaded yet; tag 4 lets a later scroll to the
                    // end retry.
                    lv.setSelection(lvSumData);
                    if (lvSumData == 0) {
                        load_fail.setVisibility(View.VISIBLE);
                    }
                    lv_footer.setVisibility(View.VISIBLE);
                    more.setText("加载出错,请检查网络");
                }
                // A refresh closes the pull header with a timestamp and jumps back to the top.
                if (msg.arg1 == 2) {
                    lv.onRefreshComplete("上次刷新于:" + new Date().toLocaleString());
                    lv.setSelection(0);
                }
                progress.setVisibility(ProgressBar.GONE);
            }
        };
    }

    /**
     * 根据加载的不同类型进行不同操作处理
     *
     * @param what
     * @param obj
     * @param actiontype
     * @param objtype
     */
    @SuppressWarnings("unchecked")
    private void handleLvData(int what, Object obj, int actiontype, int objtype) {
        // Action 2 replaces the list and resets the count. Action 3 appends, skipping items whose
        // appointmentId is already present.
        switch (actiontype) {
            case 2: {
                lvSumData = what;
                ApplyManageEntity applyManageEntity = (ApplyManageEntity) obj;
                applyManageItemEntities.clear();// 先清除原有数据
                applyManageItemEntities.addAll(applyManageEntity.getList());
                break;
            }
            case 3: {
                ApplyManageEntity applyManageEntity = (ApplyManageEntity) obj;
                // The count grows by the full page size even when duplicates are skipped. Example:
                // a 10-item page with 2 duplicates adds 10 here but only 8 rows, so page numbers
                // follow the server's paging rather than the list size.
                lvSumData += what;
                if (applyManageItemEntities.size() > 0) {
                    for (ApplyEntity commentEntity1 : applyManageEntity
                            .getList()) {
                        boolean b = false;
                        for (ApplyEntity commentEntity2 : applyManageItemEntities) {
                            if (commentEntity1.getAppointmentId().equals(
                                    commentEntity2.getAppointmentId())) {
                                b = true;
                                break;
                            }
                        }
                        if (!b)
                            applyManageItemEntities.add(commentEntity1);
                    }
                } else {
                    // With nothing loaded yet, an appended page is taken whole, with no duplicate
                    // check.
                    applyManageItemEntities.clear();// 先清除原有数据
                    applyManageItemEntities.addAll(applyManageEntity.getList());
                }
                break;
            }
        }
    }


}
