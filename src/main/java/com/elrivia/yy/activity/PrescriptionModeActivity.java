/*
 * Shows a paged list of medication templates and returns the one the user taps to the calling
 * screen. The first page is requested on creation, and later pages are requested when the list
 * stops scrolling at its last row. Each request runs on a worker thread that posts its result to
 * handler. The handler then merges the page into data, refreshes the adapter and moves
 * current_page forward; the scroll listener compares current_page with total_page to decide
 * whether another page can be fetched.
 */
package com.elrivia.yy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.adapter.PrescriptionModeAdapter;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.MyPrescriptionLibrary;
import com.elrivia.yy.entity.PrescriptionDetailEntity;
import com.elrivia.yy.ui.LoadingDialog;

import java.io.Serializable;
import java.util.List;

/**
 * 选择用药模板,选中后返回给调用方
 */
public class PrescriptionModeActivity extends BaseActivity implements View.OnClickListener {
    private AppContext appContext;
    private TextView prescription_show_text;// 提示文本
    private boolean isHeNan = false;
    private LoadingDialog loading;// 加载提示框
    private List<PrescriptionDetailEntity> data;// 数据集合
    private ListView prescription_mode_lv;
    private PrescriptionModeAdapter adapter;
    /**
     * Number of the next page to request, moved forward by the handler after each successful load;
     * it is static, so every instance of this activity shares it.
     */
    private static int current_page = 1;
    /**
     * Total page count reported by the most recent successful response; it stays 0 until the first
     * one arrives.
     */
    private int total_page;
    private View footView;// 自动下拉加载的底部控件
    private TextView listview_foot_more;//显示加载的文本
    private ProgressBar listview_foot_progress;//显示加载进度
    /**
     * Set by onScroll when the last row, which is the footer, is on screen; onScrollStateChanged
     * reads it to decide whether to load more.
     */
    private boolean isLoad = false; // 判断是否加载到最后一行

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription_mode);
        if (getIntent() != null) {
            // Only this flag decides whether the dismissable hint text is shown, in init().
            isHeNan = getIntent().getBooleanExtra("isHeNan", false);
        }
        init();
        // The first load always asks for page "1", before current_page has been updated by any
        // response.
        getMyPrescriptionList("1");
    }

    private void init() {
        appContext = (AppContext) getApplication();
        loading = new LoadingDialog(this);
        loading.setLoadText("正在加载...");
        loading.setCanceledOnTouchOutside(false);
        findViewById(R.id.left_icon).setOnClickListener(this);
        findViewById(R.id.back_img).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title_txt)).setText("选择用药模板");
        footView = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
        listview_foot_progress = (ProgressBar) footView.findViewById(R.id.listview_foot_progress);
        listview_foot_more = (TextView)footView.findViewById(R.id.listview_foot_more);
        prescription_mode_lv = (ListView) findViewById(R.id.prescription_mode_lv);
        prescription_mode_lv.addFooterView(footView);
        // The adapter starts with a null list; the handler fills it through setList once the first
        // page arrives.
        adapter = new PrescriptionModeAdapter(this, data);
        prescription_mode_lv.setAdapter(adapter);
        prescription_mode_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loading starts only when the list comes to rest at its end and pages remain,
                // e.g. after page 1 of 3 current_page is 2, so 2 <= 3 requests page "2".
                if (isLoad && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && current_page <= total_page) { // listview停止滑动动作
                    //有数据，更新界面
                    listview_foot_more.setVisibility(View.VISIBLE);
                    listview_foot_progress.setVisibility(View.VISIBLE);
                    listview_foot_more.setText("正在获取更多数据...");
                    getMyPrescriptionList(current_page + "");
                } else if (current_page > total_page) {
                    listview_foot_progress.setVisibility(View.GONE);
                    listview_foot_more.setText("没有更多数据了");
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the footer, so this is true only when the footer row is
                // visible.
                isLoad = (firstVisibleItem + visibleItemCount == totalItemCount);
            }
        });
        prescription_mode_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击底部加载控件时不处理
                if (data == null || position >= data.size()) {
                    return;
                }
                Intent intent = new Intent(PrescriptionModeActivity.this, PrescriptionDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("mode", (Serializable) data.get(position));
                intent.putExtras(bundle);
                // The template goes back to the caller as a serializable extra under the key
                // "mode"; the intent's target class plays no part in a result.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        prescription_show_text = (TextView) findViewById(R.id.prescription_show_text);
        prescription_show_text.setOnClickListener(this);
        if (isHeNan) {
            prescription_show_text.setVisibility(View.VISIBLE);
        } else {
            prescription_show_text.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prescription_show_text:
                // Tapping the hint hides it for the rest of this screen's life.
                prescription_show_text.setVisibility(View.GONE);
                break;
            case R.id.left_icon:
                finish();
                break;
        }
    }

    /**
     * 更新列表
     */
    Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            // The loading dialog is dismissed for every outcome, success, error code or exception,
            // before the message is examined.
            loading.dismiss();
            if (msg.what == 1) {
                MyPrescriptionLibrary mess = (MyPrescriptionLibrary) msg.obj;
                if (mess != null) {
                    if ("0000".equals(mess.getCode())) {
                        // The first page replaces the list and later pages are appended, so
                        // scrolling down builds one growing list.
                        if (adapter.isEmpty()||data==null){
                            data = mess.getList();
                        }else {
                            data.addAll(mess.getList());
                        }
                        adapter.setList(data);
                        // The server's current page plus one becomes the next request, e.g.
                        // current 2 of 3 gives 3, and current 3 of 3 gives 4, which ends paging.
                        current_page = mess.getCurrentPage();
                        total_page = mess.getTotalPageSize();
                        if(current_page <= total_page ){
                            current_page++;
                        }
                    } else {
                        // A non-"0000" code shows the code followed by the server's error message
                        // and leaves the paging state unchanged.
                        Toast.makeText(PrescriptionModeActivity.this, mess.getCode() + mess.getErrorMsg(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(PrescriptionModeActivity.this, "网络异常!", Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == -1) {
                Toast.makeText(PrescriptionModeActivity.this, "网络异常!", Toast.LENGTH_SHORT).show();
            }
        }
    };

    // 获取处方模板列表
    public void getMyPrescriptionList(final String page) {
        if (loading != null) {
            loading.setLoadText("正在加载···");
            loading.show();
        }
        // The network call runs off the main thread; the Message then carries the result back to
        // handler, which runs on the thread that created it.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                try {
                    MyPrescriptionLibrary mess = appContext.getMyPrescriptionList(
                            PrescriptionModeActivity.this, page);
                    msg.obj = mess;
                    msg.what = 1;
                } catch (Exception e) {
                    // On an exception the message carries it with what = -1, which the handler
                    // reports as a network error.
                    msg.obj = e;
                    msg.what = -1;
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }).start();
    }
}
