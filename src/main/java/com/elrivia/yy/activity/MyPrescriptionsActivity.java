/*
 * Shows the user's medication templates as a paged list. Each page is fetched through AppContext
 * on a background thread, and the result comes back through the handler, which adds it to the
 * shared data list. Scrolling to the footer while the list is idle requests current_page until it
 * passes total_page. Tapping a row opens AddPrescriptionActivity with that entry, and the add
 * button opens it with no entry. Returning from either with RESULT_OK clears the list and reloads
 * from page 1. A long press builds a confirm dialog whose OK button calls deletePresItem, and a
 * successful delete also reloads from page 1.
 */
package com.elrivia.yy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.adapter.PrescriptionAdapter;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.MyPrescriptionLibrary;
import com.elrivia.yy.entity.PrescriptionDetailEntity;
import com.elrivia.yy.ui.AlertDialog;
import com.elrivia.yy.ui.LoadingDialog;
import com.elrivia.yy.ui.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyPrescriptionsActivity extends BaseActivity implements
        OnClickListener {

    private ListView prescription_lv;
    private TextView add_prescription;
    private AppContext appContext;
    /**
     * The same list instance is handed to the adapter in init. The handler either appends a page
     * to it or replaces it with the list from the response.
     */
    private List<PrescriptionDetailEntity> data = new ArrayList<PrescriptionDetailEntity>();

    private PrescriptionAdapter adapter;
    private LoadingDialog loading;
    private View footView;
    private ProgressBar listview_foot_progress;
    private TextView listview_foot_more;
    /**
     * Set on every scroll event: true only while the last visible row is the last row of the list,
     * footer included.
     */
    private boolean isLoad;
    /**
     * Holds the next page to request, not the page last shown. Being static, its value is held by
     * the class rather than by one activity instance.
     */
    private static int current_page = 1;
    /**
     * Stays 0 until the first successful response, so before that only the explicit page-1 request
     * runs.
     */
    private int total_page;
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_prescriptions);
        init();
        // The first request asks for page 1 directly; later pages come from the scroll listener
        // using current_page.
        getMyPrescriptionList("1");// 请求数据

    }

    private void init() {
        appContext = (AppContext) this.getApplication();
        loading = new LoadingDialog(this);
        loading.setLoadText("加载中...");
        loading.setCanceledOnTouchOutside(false);
        findViewById(R.id.left_icon).setOnClickListener(this);
        findViewById(R.id.back_img).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title_txt)).setText("我的用药模板");
        add_prescription = (TextView) findViewById(R.id.save_text);
        add_prescription.setVisibility(View.VISIBLE);
        add_prescription.setText("新增");
        add_prescription.setOnClickListener(this);
        prescription_lv = (ListView) findViewById(R.id.prescription_lv);
        footView = LayoutInflater.from(this).inflate(
                R.layout.listview_footer, null);
        listview_foot_progress = (ProgressBar) footView
                .findViewById(R.id.listview_foot_progress);
        listview_foot_more = (TextView) footView
                .findViewById(R.id.listview_foot_more);
        // The footer is a list row too, so any position at or past data.size() refers to it rather
        // than to a template.
        prescription_lv.addFooterView(footView);
        adapter = new PrescriptionAdapter(this, data, 1);
        prescription_lv.setAdapter(adapter);
        prescription_lv.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Example: after page 2 of 3 arrives, current_page is 3, so stopping at the bottom
                // requests page 3. After page 3 arrives, current_page becomes 4, which is greater
                // than 3, so the footer only says there is no more data.
                if (isLoad && scrollState == OnScrollListener.SCROLL_STATE_IDLE
                        && current_page <= total_page) {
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
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Example: first visible 5 plus 6 visible equals 11 total (10 templates plus the
                // footer), so isLoad becomes true.
                isLoad = (firstVisibleItem + visibleItemCount == totalItemCount);
            }
        });

        // 列表项点击事件监听
        prescription_lv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 点击底部加载控件时不处理
                if (data == null || position >= data.size())
                    return;
                Intent intent = new Intent(MyPrescriptionsActivity.this,
                        AddPrescriptionActivity.class);
                intent.putExtra("title", "修改用药模板");
                Bundle bundle = new Bundle();
                // The entry is passed under the key "mode" in serialized form, so the edit screen
                // receives its own deserialized copy.
                bundle.putSerializable("mode", (Serializable) data.get(position));
                intent.putExtras(bundle);
                // Request code 1 is what onActivityResult checks before reloading the list.
                startActivityForResult(intent, 1);
            }
        });

        // 长按事件监听
        prescription_lv.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                alertDialog = new AlertDialog(MyPrescriptionsActivity.this,
                        "您确定要删除该用药模板？");
                alertDialog.setNoText("否");
                alertDialog.setOkText("是");
            alertDialog.setClickListenerOk(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // position is captured final when the long press happens, so the detail id
                        // is read from whatever row is at that index when OK is tapped.
                        deletePresItem(data.get(position).getDetailId());
                        alertDialog.dismiss();
                    }
                });

                // Returning true marks the long press as consumed, so the list does not also fire
                // onItemClick for it.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_icon:
                finish();
                break;

            case R.id.save_text:
                Intent intent = new Intent(MyPrescriptionsActivity.this,
                        AddPrescriptionActivity.class);
                intent.putExtra("title", "新增用药模板");
                startActivityForResult(intent, 1);
                break;
        }

    }



    /**
     * Created on the main thread, so these UI updates run there. A what of 1 carries a list page,
     * 2 carries a delete result, and -1 carries an exception.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed first for every message, whichever request produced it.
            loading.dismiss();
            if (msg.obj != null) {
                if (msg.what == 1) {
                    MyPrescriptionLibrary mess = (MyPrescriptionLibrary) msg.obj;
                    if (mess != null) {
                        if ("0000".equals(mess.getCode())) {
                            // When the adapter already shows rows, the page is appended.
                            // Otherwise, as after the setList(null) calls on the reload paths, the
                            // response list replaces data, so a page-1 reload does not duplicate
                            // rows.
                            if (!adapter.isEmpty() && data != null) {
                                data.addAll(mess.getList());
                            } else {
                                data = mess.getList();
                            }
                            adapter.setList(data);
                            // The server's page number is stored and then incremented to point at
                            // the next page. Example: a response for page 1 of 3 leaves
                            // current_page at 2.
                            current_page = mess.getCurrentPage();
                            total_page = mess.getTotalPageSize();
                            // Once the page number passes total_page it is left unchanged, so the
                            // scroll listener's condition stays false.
                            if (current_page <= total_page)
                                current_page++;
                        } else {
                            ToastUtil.showShortToast(
                                    MyPrescriptionsActivity.this,
                                    mess.getCode() + mess.getErrorMsg());
                        }
                    } else {
                        Toast.makeText(
                                MyPrescriptionsActivity.this,
                                getResources().getString(
                                        R.string.no_request_error),
                                Toast.LENGTH_LONG).show();
                    }
                } else if (msg.what == 2) {
                    MyPrescriptionLibrary mess = (MyPrescriptionLibrary) msg.obj;
                    if (mess != null) {
                        if ("0000".equals(mess.getCode())) {
                            // The list is cleared before the page-1 request so the handler's empty
                            // check replaces the data instead of appending to it.
                            adapter.setList(null);
                            getMyPrescriptionList("1");// 删除成功后，从第一页开始请求数据
                            ToastUtil.showShortToast(
                                    MyPrescriptionsActivity.this,
                                    "删除成功");
                        } else {
                            ToastUtil.showShortToast(
                                    MyPrescriptionsActivity.this,
                                    mess.getCode() + mess.getErrorMsg());
                        }
                    } else {
                        Toast.makeText(
                                MyPrescriptionsActivity.this,
                                getResources().getString(
                                        R.string.no_request_error),
                                Toast.LENGTH_LONG).show();
                    }
                } else if (msg.what == -1) {
                    Toast.makeText(
                            MyPrescriptionsActivity.this,
                            getResources().getString(
                                    R.string.no_request_error),
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(
                        MyPrescriptionsActivity.this,
                        getResources().getString(
                                R.string.no_request_error),
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * 请求用药模版列表数据
     */
    public void getMyPrescriptionList(final String page) {
        // The dialog is shown again for every request and dismissed by the handler when the reply
        // arrives.
        if (loading != null) {
            loading.setLoadText("正在加载···");
            loading.show();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // On failure the exception is stored as obj with what -1. The handler's -1 branch
                // ignores it and shows the generic request error.
                Message msg = new Message();
                try {
                    msg.obj = appContext
                            .getMyPrescriptionList(MyPrescriptionsActivity.this, page);
                    msg.what = 1;
                } catch (Exception e) {
                    msg.obj = e;
                    msg.what = -1;
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }).start();
    }



    /**
     * Nothing is reloaded on resume; refreshing after an edit depends only on onActivityResult.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * item的删除
     *
     */
    public void deletePresItem(final String preDetailId) {
        if (loading != null) {
            loading.setLoadText("正在处理……");
            loading.show();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                try {
                    // A what of 2 routes the reply to the handler's delete branch, which reloads
                    // page 1 on success.
                    message.obj = appContext.deletePresItem(
                            MyPrescriptionsActivity.this, preDetailId);
                    message.what = 2;
                } catch (Exception e) {
                    message.obj = e;
                    message.what = -1;
                    e.printStackTrace();
                }
                handler.sendMessage(message);
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request code 1 refreshes the list. A cancelled add or edit leaves
        // the current pages as they are.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {// 新增或修改返回后刷新列表
                adapter.setList(null);
                getMyPrescriptionList("1");// 从第一页开始请求数据
            }
        }
    }
}
