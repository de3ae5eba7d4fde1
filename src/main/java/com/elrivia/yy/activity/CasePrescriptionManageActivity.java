/*
 * Lists patients in the prescription manager as a paged pull-to-refresh list; tapping one opens
 * CaseBookActivity for that patient. loadData fetches a page through AppContext.getRecipeList on a
 * worker thread and posts a Message whose what is the row count or -1 and whose arg1 is the
 * action. The Handler merges rows through handleLvData into itemEntities, which the adapter reads,
 * and stores the list state in the view's tag: 1 more pages, 2 loading, 3 finished, 4 error.
 * Reaching the footer in state 1 or 4 requests the next page.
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

import com.elrivia.yy.R;
import com.elrivia.yy.adapter.CasePrescriptionManageAdapter;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.CasePrescriptionManageEntity;
import com.elrivia.yy.entity.CasePrescriptionManageListEntity;
import com.elrivia.yy.entity.PatientManageEntity;
import com.elrivia.yy.ui.LoadingDialog;
import com.elrivia.yy.ui.PullToRefreshListView;
import com.elrivia.yy.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 处方管家
 *
 */
public class CasePrescriptionManageActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout back_wallet_button; // 左上角返回键
    private LinearLayout xinzeng; // 切换到组内添加患者
    private PullToRefreshListView case_manage_listview; // 患者列表
    /**
     * The adapter is built over this same list, so handleLvData's changes show up once
     * notifyDataSetChanged is called.
     */
    private List<CasePrescriptionManageEntity> itemEntities = new ArrayList<CasePrescriptionManageEntity>();

    private LinearLayout progressLinearLayout, no_data, load_fail; //等待进度提示，没有数据提示，加载失败提示
    /**
     * Count of rows loaded so far; it sets the next page number and tells the handler whether the
     * screen is still empty.
     */
    private int lvSumData = 0; // 以加载的总条数
    /**
     * A page shorter than this marks the last page; an exact full page means another may follow.
     */
    private final int pageSize = 10;
    private View lv_footer; //加载更多的视图
    private TextView lv_footer_more; //加载更多文字
    private ProgressBar lv_footer_progress; //加载更多菊花图
    private CasePrescriptionManageAdapter adapter; // 绑定PullToRefreshListView
    /**
     * Latest response, written on the worker thread and handed to the handler through msg.obj.
     */
    private CasePrescriptionManageListEntity case_entity;
    private LoadingDialog loading;
    private AppContext appContext;
    private Handler lvHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_prescription_manage);
        // init must run first because incidentInit attaches listeners to the views it looks up;
        // the first request starts last.
        init();
        incidentInit();
        initListViewData();
    }

    private void init(){
        appContext = (AppContext) getApplication();

        /**自定义加载dialog*/
        loading = new LoadingDialog(this);
        loading.setLoadText("努力加载中...");
        loading.setCanceledOnTouchOutside(false);

        back_wallet_button = (LinearLayout) findViewById(R.id.back_wallet_button);
        back_wallet_button.setOnClickListener(this);

        xinzeng = (LinearLayout) findViewById(R.id.xinzeng);
        xinzeng.setOnClickListener(this);

        progressLinearLayout = (LinearLayout) findViewById(R.id.patient_call_show_progressbar);
        no_data = (LinearLayout) findViewById(R.id.patient_call_no_data);
        load_fail = (LinearLayout) findViewById(R.id.patient_call_load_data_fail);

        // The footer is inflated without a parent and added after setAdapter; the scroll listener
        // compares its position with the last visible one to detect the end of the list.
        lv_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
        lv_footer_more = (TextView) lv_footer.findViewById(R.id.listview_foot_more);
        lv_footer_progress = (ProgressBar) lv_footer.findViewById(R.id.listview_foot_progress);

        case_manage_listview = (PullToRefreshListView) findViewById(R.id.case_manage_listview);
        adapter = new CasePrescriptionManageAdapter(this, itemEntities, appContext);
        case_manage_listview.setAdapter(adapter);
        case_manage_listview.addFooterView(lv_footer);
    }

    private void initListViewData() {
        // The Handler is created during onCreate, so its messages are handled on the main thread
        // where views may be changed.
        lvHandler = getLvHandler(case_manage_listview, adapter, lv_footer_more, lv_footer_progress);
        if (itemEntities.isEmpty()) {
            loadData(lvHandler, 2, 1);
        }
    }

    /**
     * 事件初始化
     */
    private void incidentInit() {
        // 设置下拉刷新监听
        case_manage_listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(lvHandler, 2, 1); //事件一发生，请求第一页的数据
            }
        });

        // 给ListView绑定滚动监听器，参数是ListView的滚动事件接口
        case_manage_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Each scroll-state change is passed to the list's own handler before the
                // load-more check.
                case_manage_listview.onScrollStateChanged(view, scrollState);

                if (!itemEntities.isEmpty()) {
                    // 有数据时才判断是否加载更多
                    boolean scrollEnd = false; // 是否滚动到底部
                    try {
                        if (view.getPositionForView(lv_footer) == view
                                .getLastVisiblePosition()) {
                            scrollEnd = true;
                        }
                    } catch (Exception e) {
                        scrollEnd = false;
                    }

                    int lvDataState = StringUtils.toInt(case_manage_listview.getTag());
                    System.out.println(lvDataState);
                    // Setting tag 2 before the request stops further scrolls from starting a
                    // second load, since only states 1 and 4 pass this test.
                    if (scrollEnd && lvDataState == 1 || scrollEnd && lvDataState == 4) {
                        case_manage_listview.setTag(2);
                        lv_footer_more.setText("加载中");
                        lv_footer_progress.setVisibility(View.VISIBLE); // 显示进度条
                        // Example: 10 rows loaded gives page 2 and 20 gives page 3; after a failed
                        // page 2, lvSumData is still 10, so page 2 is requested again.
                        int pageIndex = lvSumData / pageSize + 1; // 0除以任何数都为0，所以不用考虑为0时的情况
                        loadData(lvHandler, 3, pageIndex); // 加载
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                case_manage_listview.onScroll(view, firstVisibleItem,
                        visibleItemCount, totalItemCount);
            }
        });

        // 点击ListView中的一项
        case_manage_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the pull-to-refresh header and the footer is skipped; the row id,
                // cast to int, is then used as the index into itemEntities.
                if (position != 0 && view != lv_footer) {
                    int realposition = (int) id;
                    Intent intent = new Intent(CasePrescriptionManageActivity.this, CaseBookActivity.class);
                    CasePrescriptionManageEntity entity = itemEntities.get(realposition);
                    // These three extras are the ones CaseBookActivity reads for its group label,
                    // record request and title.
                    intent.putExtra("groupName", entity.getGroupName());
                    intent.putExtra("id", entity.getUserId());
                    intent.putExtra("patientName", entity.getPatientName());
                    startActivity(intent);
                }
            }
        });

        // 加载失败的点击事件
        load_fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying after a full-screen failure reloads page 1 in replace mode.
                loadData(lvHandler, 2, 1);
            }
        });
    }

    /**
     * 数据加载方法
     *
     * @param handler
     * @param action  刷新类型, 首次加载、点击加载更多、下拉加载
     * @param page    加载第几页
     */
    private void loadData(final Handler handler, final int action, final int page) {
        // Error and empty views are hidden before each request; the list is hidden only while
        // nothing has loaded, so paging keeps the shown rows on screen.
        loading.show();
        load_fail.setVisibility(View.GONE);
        no_data.setVisibility(View.GONE);
        if (lvSumData == 0) {
            case_manage_listview.setVisibility(View.GONE);
        }
        // The network call runs off the main thread; its result returns only through the Message,
        // with what set to the row count, or -1 for a null response or an exception.
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    case_entity = appContext.getRecipeList(CasePrescriptionManageActivity.this, page + "");
                    loading.dismiss();
                    msg.what = case_entity == null ? -1 : case_entity.getPatientList().size();
                    // When what is -1 the handler never passes obj to handleLvData, so these
                    // placeholder objects are not read.
                    msg.obj = case_entity == null ? new CasePrescriptionManageListEntity() : case_entity;
                } catch (Exception e) {
                    e.printStackTrace();
                    loading.dismiss();
                    msg.what = -1;
                    msg.obj = new PatientManageEntity();
                }
                msg.arg1 = action;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 回调函数进行处理
     *
     * @param lv
     * @param adapter
     * @param more
     * @param progress
     */
    private Handler getLvHandler(final PullToRefreshListView lv, final BaseAdapter adapter, final TextView more, final ProgressBar progress) {
        return new Handler() {
            public void handleMessage(Message msg) {
                lv_footer.setVisibility(View.VISIBLE); //显示加载更多的视图
                // Rows are merged only on success; a failure keeps the rows already loaded and
                // leaves lvSumData unchanged.
                if (msg.what != -1) {
                    handleLvData(msg.what, msg.obj, msg.arg1, msg.arg2);  //得到条数、数据、加载类型、和实体类对象
                }
                if (lvSumData == 0 && msg.what == 0) {
                    adapter.notifyDataSetChanged();
                    lv.setVisibility(View.GONE);
                    no_data.setVisibility(View.VISIBLE);
                    lv_footer.setVisibility(View.GONE);
                }
                // Example: a 7-row page sets tag 3 and the finished text, so later scrolls load
                // nothing; a 10-row page sets tag 1 and allows another request.
                if (msg.what < pageSize && msg.what != -1) { //如果获取到的条数小于第一次请求的条数，说明这就是最后一页
                    lv.setTag(3);
                    adapter.notifyDataSetChanged();
                    more.setText("加载完毕");
                    lv.setVisibility(View.VISIBLE);
                } else if (msg.what == pageSize) {  //获取到整页数据，可能还有下一页
                    lv.setTag(1);
                    lv.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    more.setText("加载更多");
                } else if (msg.what == -1) {
                    // Tag 4 is treated like 1 by the scroll listener, so reaching the footer
                    // retries; the full-screen failure view appears only when nothing has loaded.
                    lv.setTag(4);
                    lv.setSelection(lvSumData);
                    if (lvSumData == 0) {
                        load_fail.setVisibility(View.VISIBLE);
                    }
                    lv_footer.setVisibility(View.VISIBLE);
                    more.setText("加载出错,请检查网络");
                }
                // Action 2 covers both the first load and pull-to-refresh, so the refresh header
                // is closed with a timestamp and the list scrolls to the top.
                if (msg.arg1 == 2) { //刷新
                    lv.onRefreshComplete("上次刷新于:" + new Date().toLocaleString());
                    lv.setSelection(0);
                }
                progress.setVisibility(View.GONE); //隐藏加载提示
            }
        };
    }

    /**
     * 将获取到的数据添加到适配器中
     *
     * @param what
     * @param obj
     * @param actiontype 加载类型：下拉刷新，加载更多
     * @param objtype    没有用到
     */
    private void handleLvData(int what, Object obj, int actiontype, int objtype) {
        // Action 2 replaces the rows and resets lvSumData to this page's count; action 3 appends
        // and adds the count, e.g. 10 loaded plus a 4-row page gives 14.
        switch (actiontype) {
            case 2:
                lvSumData = what;
                CasePrescriptionManageListEntity case_entity = (CasePrescriptionManageListEntity) obj;
                itemEntities.clear();
                itemEntities.addAll(case_entity.getPatientList());
                break;
            case 3:
                CasePrescriptionManageListEntity cl = (CasePrescriptionManageListEntity) obj;
                lvSumData += what;
                if (itemEntities.size() > 0) {
                    for (CasePrescriptionManageEntity item : cl.getPatientList()) {
                        itemEntities.add(item);
                    }
                } else {
                    itemEntities.clear();
                    itemEntities.addAll(cl.getPatientList());
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // 返回键
            case R.id.back_wallet_button:
                finish();
                break;
            // 切换到组内添加患者
            case R.id.xinzeng:
                // The add-to-group screen is opened with no extras.
                Intent intent = new Intent(this, AppendPatientToGroupActivity.class);
                startActivity(intent);
                break;
        }
    }
}
