/*
 * Fetches schedule entries through AppContext.getDoctorList and shows them as WeekdayEntity rows
 * in a pull-to-refresh list. remindMesList shows the loading dialog and runs the fetch on a plain
 * background thread, which posts a Message to handler. handler runs on the main thread, closes the
 * dialog and the refresh spinner, then either refills weekdayList and notifies the adapter or
 * shows a toast. The adapter holds the same weekdayList instance, so that list is refilled in
 * place and never reassigned.
 */
package com.elrivia.yy.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.adapter.DiagnosisDQSettingAdapter;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.app.BroadcastReceiverFilter;
import com.elrivia.yy.entity.ArrangeEntity;
import com.elrivia.yy.entity.ArrangeManageEntity;
import com.elrivia.yy.entity.WeekdayEntity;
import com.elrivia.yy.ui.LoadingDialog;
import com.elrivia.yy.ui.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists schedule entries from appContext.getDoctorList. It reloads on create, on pull-to-refresh,
 * on a "com.elrivia.yy.ref" broadcast, and when request code 0 returns RESULT_OK.
 */
public class DiagnosisDQSettingActivity extends BaseActivity
{
    private LinearLayout back_czdqsz_button;

    private MyListView arrange_listview;

    /**
     * Passed to diagnosisDQSettingAdapter by reference in init; handler clears and refills this
     * same instance so the adapter sees the new rows.
     */
    private List<WeekdayEntity> weekdayList = new ArrayList<WeekdayEntity>();

    private DiagnosisDQSettingAdapter diagnosisDQSettingAdapter;

    private LoadingDialog loading;

    private AppContext appContext;

    // 实体
    private List<ArrangeEntity> arrangeList;

    private SwipeRefreshLayout mPullRefreshScrollView;

    /**
     * Created and registered in init and unregistered in onDestroy; each broadcast it receives
     * starts a new fetch.
     */
    private MyReceiver myReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnosis_dq_setting);
        init();
        // init must run first, because remindMesList uses the loading dialog it creates and
        // results go to the adapter it builds.
        remindMesList();
    }
    @SuppressLint("InlinedApi")
    private void init()
    {
        appContext = (AppContext) getApplication();
        myReceiver =new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastReceiverFilter.DIADQSETTING);
        // This registration is paired with unregisterReceiver in onDestroy; the two must stay
        // balanced.
        registerReceiver(myReceiver, intentFilter);
        arrange_listview = (MyListView) findViewById(R.id.diagnosis_dQ_setting_listview);
        diagnosisDQSettingAdapter = new DiagnosisDQSettingAdapter(this, appContext, weekdayList);
        arrange_listview.setAdapter(diagnosisDQSettingAdapter);

        mPullRefreshScrollView = (SwipeRefreshLayout) findViewById(R.id.diagnosis_refresh_root);
        // These colors cycle in the spinner while a pull-to-refresh is in progress.
        mPullRefreshScrollView.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        back_czdqsz_button = (LinearLayout) findViewById(R.id.back_czdqsz_button);
        loading = new LoadingDialog(this);
        loading.setLoadText("努力加载中...");
        // Tapping outside does not close the dialog, so it stays up until handler dismisses it.
        loading.setCanceledOnTouchOutside(false);
        back_czdqsz_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        mPullRefreshScrollView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                remindMesList();
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(myReceiver);
    }
    public class MyReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            remindMesList();
        }
    }
    // 加载排班列表
    public void remindMesList()
    {
        // Shown on the main thread before the worker starts; every call shows it again and handler
        // dismisses it once per message.
        loading.show();
        new Thread()
        {
            public void run()
            {
                // what 1 carries the result in obj; on an exception what becomes -1 and obj stays
                // null.
                Message message = new Message();
                try
                    {
                        ArrangeManageEntity aa = appContext.getDoctorList(appContext, "1");
                        message.obj = aa;
                        message.what = 1;

                    } catch (Exception e)
                    {
                        message.what = -1;
                        e.printStackTrace();
                    }
                    // The Handler was built with no Looper while the activity was being created on
                    // the main thread, so handleMessage runs there and may touch views.
                    handler.sendMessage(message);
            };

        }.start();
    }
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler()
    {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg)
        {
            // Dialog and spinner are cleared before any branch, so neither stays visible whatever
            // the outcome.
            loading.dismiss();
            ArrangeManageEntity arrange = (ArrangeManageEntity) msg.obj;
            mPullRefreshScrollView.setRefreshing(false);
            if (arrange != null)
            {
                switch (msg.what)
                {
                case 1:
                    // Only the code "0000" counts as success; any other code leaves the list
                    // unchanged and toasts the code followed by the error message.
                    if ("0000".equals(arrange.getCode()))
                    {
                        // Clearing and refilling keeps the list instance the adapter holds.
                        weekdayList.clear();
                        weekdayList.addAll(arrange.getList());
                        diagnosisDQSettingAdapter.notifyDataSetChanged();
                    } else
                    {
                        Toast.makeText(DiagnosisDQSettingActivity.this, arrange.getCode() + arrange.getErrorMsg(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case -1:
                    Toast.makeText(DiagnosisDQSettingActivity.this, arrange.getErrorMsg(), Toast.LENGTH_LONG).show();
                    break;
                default:
                    Toast.makeText(DiagnosisDQSettingActivity.this, "系统异常！请稍候再试！", Toast.LENGTH_LONG).show();
                    break;
                }
            } else
            {
                // A failed fetch leaves msg.obj unset, so it reaches this branch and shows the
                // network toast.
                Toast.makeText(DiagnosisDQSettingActivity.this, "网络异常！", Toast.LENGTH_LONG).show();
            }
        };
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with RESULT_OK reloads; every other result is ignored.
        if (requestCode == 0 && resultCode == RESULT_OK)
        {
            remindMesList();
        }
    };
}
