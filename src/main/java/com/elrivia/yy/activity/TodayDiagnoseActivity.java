/*
 * Shows today's appointments for the signed-in doctor in an expandable list split into morning and
 * afternoon groups, and lets the doctor confirm a visit, ignore it or upload a recipe for it.
 * todayAffirmDoctor, affirmDoctor and neglect each call AppContext on a new thread and post a
 * Message to handler. The Message's what code (1, 2, 3, or -1 on an exception) tells handler how
 * to update the screen. The labels in fatherList and the entry lists in chilerdList are handed to
 * the adapter, cleared and refilled here, and followed by notifyDataSetChanged. The adapter
 * reports row actions back through ToDayGetInterface, and a matching result from
 * RecipeUploadingActivity reloads the day.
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
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.adapter.TodayDiagnoseAdapter;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.MessagesEntity;
import com.elrivia.yy.entity.TodayDiagnoseEntity;
import com.elrivia.yy.entity.TodayDiagnoseItemEntity;
import com.elrivia.yy.interfacecall.ToDayGetInterface;
import com.elrivia.yy.listener.ExpandableListViewListener;
import com.elrivia.yy.ui.AlertDialog;
import com.elrivia.yy.ui.LoadingDialog;
import com.elrivia.yy.utils.DateUtil;
import com.elrivia.yy.utils.DoubleClickExitHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TodayDiagnoseActivity extends BaseActivity implements ToDayGetInterface {

    private ExpandableListView expandableListView;

    private TodayDiagnoseAdapter todayDiagnoseAdapter;

    /**
     * Group labels: the label at index i belongs to the child list at index i in chilerdList. Both
     * lists are passed to the adapter at construction and are only cleared and refilled
     * afterwards, never reassigned.
     */
    private List<String> fatherList = new ArrayList<String>();

    private List<List<TodayDiagnoseItemEntity>> chilerdList = new ArrayList<List<TodayDiagnoseItemEntity>>();

    private AppContext appContext;

    private TodayDiagnoseEntity diagnoseEntity;

    private SwipeRefreshLayout mPullRefreshScrollView;

    private LinearLayout today_no_data;

    private AlertDialog alertDialog;

    private LoadingDialog loading;

    private ImageView mesBtn;

    private TextView today_date;

    private DoubleClickExitHelper mDoubleClickExitHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_diagnose);

        init();
        // Loading starts on its own only when the stored user.stat property equals "0000", the
        // same code server replies use for success. Otherwise the list stays empty until a
        // pull-to-refresh, which calls todayAffirmDoctor unconditionally.
        String code = appContext.getProperty("user.stat");
        if ("0000".equals(code)) {
            todayAffirmDoctor();
        }
    }

    private void init() {
        appContext = (AppContext) getApplication();
        loading = new LoadingDialog(this);
        loading.setLoadText("努力加载中...");
        loading.setCanceledOnTouchOutside(false);
        mDoubleClickExitHelper = new DoubleClickExitHelper(this);

        today_no_data = (LinearLayout) findViewById(R.id.today_no_data);
        today_date = (TextView) findViewById(R.id.today_date);
        today_date.setText(DateUtil.getCurrentMD()+"  "+DateUtil.getCurrentDayOfWeek());

        mPullRefreshScrollView = (SwipeRefreshLayout) findViewById(R.id.today_refresh_root);
        mPullRefreshScrollView.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mPullRefreshScrollView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                todayAffirmDoctor();
            }
        });

        todayDiagnoseAdapter = new TodayDiagnoseAdapter(this, appContext, fatherList, chilerdList);
        todayDiagnoseAdapter.setToDayGetInterface(this);
        expandableListView = (ExpandableListView) findViewById(R.id.expandable_listview);
        expandableListView.setAdapter(todayDiagnoseAdapter);
        expandableListView.setOnScrollListener(new ExpandableListViewListener(mPullRefreshScrollView));

        mesBtn = (ImageView) findViewById(R.id.jrjz_mes);
        mesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(TodayDiagnoseActivity.this, MessageActivity.class);
                startActivity(mIntent);
            }
        });
    }

    /**
     * Expands group 0 when the adapter reports at least one group, so the first listed session
     * starts open. That is morning if it has entries, else afternoon. With no groups nothing is
     * expanded.
     */
    private void expandGroup() {
        // only the first group is expanded
        int i = 0;
        if (i < todayDiagnoseAdapter.getGroupCount()) {
            expandableListView.expandGroup(i);
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            loading.dismiss();
            expandableListView.setVisibility(View.VISIBLE);
            today_no_data.setVisibility(View.GONE);
            mPullRefreshScrollView.setRefreshing(false);
            TodayDiagnoseItemEntity entity = null;
            MessagesEntity me;
            // Only the confirm call (what 2) packs a map, with the server reply under "obj" and
            // the tapped row under "arg1". Every other message carries the reply itself.
            if (msg.what == 2) {
                @SuppressWarnings("unchecked")
                Map<String, Object> map = (HashMap<String, Object>) msg.obj;
                me = (MessagesEntity) map.get("obj");
                entity = (TodayDiagnoseItemEntity) map.get("arg1");
            } else {
                me = (MessagesEntity) msg.obj;
            }

            // A null reply means the AppContext call returned nothing, so the stored entity is
            // reset to an empty one and a network error is shown. Exceptions instead arrive with
            // what -1 and a non-null placeholder, and land in the default branch.
            if (me != null) {
                switch (msg.what) {
                    case 1:
                        // Stored before the code check so that getFatherList and getChilerdList
                        // read this reply.
                        diagnoseEntity = (TodayDiagnoseEntity) me;
                        if ("0000".equals(me.getCode())) {
                            getFatherList();
                        }else{
                            Toast.makeText(TodayDiagnoseActivity.this, me.getCode() + me.getErrorMsg(), Toast.LENGTH_LONG)
                                    .show();
                        }
                        break;
                    case 2:
                        if ("0000".equals(me.getCode())) {
                            Intent intent = new Intent(TodayDiagnoseActivity.this, RecipeUploadingActivity.class);
                            intent.putExtra("patientId", entity.getFamilyId());
                            intent.putExtra("entity", entity);
                            // Request code 0 links to onActivityResult, which reloads the list
                            // when the recipe screen returns result code 1.
                            startActivityForResult(intent, 0);
                            Toast.makeText(TodayDiagnoseActivity.this, "接受成功！", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(TodayDiagnoseActivity.this, me.getCode() + me.getErrorMsg(), Toast.LENGTH_LONG)
                                    .show();
                        }
                        break;
                    case 3:
                        if ("0000".equals(me.getCode())) {
                            // After a successful ignore the whole day is fetched again rather than
                            // the row being removed locally.
                            todayAffirmDoctor();
                            Toast.makeText(TodayDiagnoseActivity.this, "忽略成功！", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(TodayDiagnoseActivity.this, me.getCode() + me.getErrorMsg(), Toast.LENGTH_LONG)
                                    .show();
                        }
                        break;
                    default:
                        Toast.makeText(TodayDiagnoseActivity.this, "系统异常！请稍候再试！", Toast.LENGTH_LONG).show();
                        break;
                }

            } else {
                diagnoseEntity = new TodayDiagnoseEntity();
                Toast.makeText(TodayDiagnoseActivity.this, "网络异常！", Toast.LENGTH_LONG).show();
            }
        };
    };

    /**
     * Adds a label only for sessions that have entries. For example, an empty morning and three
     * afternoon entries give a single afternoon label at index 0. It then builds the matching
     * child lists.
     */
    private void getFatherList() {
        fatherList.clear();
        if (diagnoseEntity.getAmList().size() > 0)
            fatherList.add("上午");
        if (diagnoseEntity.getPmList().size() > 0)
            fatherList.add("下午");
        getChilerdList();
    }

    /**
     * Adds am, then pm, under the same non-empty tests as getFatherList, so each child list sits
     * at its label's index. In the example above, chilerdList holds only the afternoon list, at
     * index 0. When both sessions are empty, the no-data panel replaces the list.
     */
    private void getChilerdList() {
        chilerdList.clear();
        List<TodayDiagnoseItemEntity> am = diagnoseEntity.getAmList();
        List<TodayDiagnoseItemEntity> pm = diagnoseEntity.getPmList();
        if (fatherList.size() > 0 && am.size() > 0)
            chilerdList.add(am);
        if (fatherList.size() > 0 && pm.size() > 0)
            chilerdList.add(pm);

        if (am.size() == 0 && pm.size() == 0) {
            today_no_data.setVisibility(View.VISIBLE);
            expandableListView.setVisibility(View.GONE);
        }

        todayDiagnoseAdapter.notifyDataSetChanged();
        expandGroup();
    }

    /**
     * Fetches the appointments for DateUtil.getCurrentDay off the main thread. The loading dialog
     * shown here is dismissed by handler whatever the outcome.
     */
    private void todayAffirmDoctor() {
        loading.show();
        new Thread() {
            public void run() {

                Message message = new Message();
                try {
                    message.obj = appContext.todayAffirmDoctor(TodayDiagnoseActivity.this, DateUtil.getCurrentDay());
                    message.what = 1;
                } catch (Exception e) {
                    message.obj = new TodayDiagnoseEntity();
                    message.what = -1;
                    e.printStackTrace();
                }
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Sends the confirmation by appointment id and carries the row itself in the map, so the
     * success branch can open the recipe screen with that patient's family id.
     */
    private void affirmDoctor(final TodayDiagnoseItemEntity entity) {
        loading.show();
        new Thread() {
            public void run() {

                Message message = new Message();
                try {
                    Map<String, Object> map = new HashMap<String, Object>();

                    map.put("obj",
                            appContext.affirmDoctor(TodayDiagnoseActivity.this, entity.getAppointmentId() + ""));
                    map.put("arg1", entity);
                    message.obj = map;
                    message.what = 2;
                } catch (Exception e) {
                    message.obj = new TodayDiagnoseEntity();
                    message.what = -1;
                    e.printStackTrace();
                }
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Ignores an appointment by id. The reply is posted with what 3, and on success handler
     * reloads the day.
     */
    private void neglect(final String appointmentId) {
        loading.show();
        new Thread() {
            public void run() {
                Message message = new Message();
                try {
                    message.obj = appContext.neglect(TodayDiagnoseActivity.this, appointmentId);
                    message.what = 3;
                } catch (Exception e) {
                    message.obj = new TodayDiagnoseEntity();
                    message.what = -1;
                    e.printStackTrace();
                }
                handler.sendMessage(message);
            }
        }.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses go to the double-click exit helper, whose return value decides whether the
        // key is consumed. Other keys keep the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return mDoubleClickExitHelper.onKeyDown(keyCode, event);
        else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public void toDayOkDiagnose(final TodayDiagnoseItemEntity todayDiagnoseItemEntity) {
        alertDialog = new AlertDialog(TodayDiagnoseActivity.this,
                "是否确认患者已来就诊？");
        alertDialog.setClickListenerOk(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                affirmDoctor(todayDiagnoseItemEntity);
                alertDialog.dismiss();
            }
        });
    }

    @Override
    public void recipeUploading(TodayDiagnoseItemEntity todayDiagnoseItemEntity) {
        Intent intent = new Intent(TodayDiagnoseActivity.this, RecipeUploadingActivity.class);
        intent.putExtra("patientId", todayDiagnoseItemEntity.getFamilyId());
        intent.putExtra("entity", todayDiagnoseItemEntity);
        startActivityForResult(intent, 0);
    }

    @Override
    public void diagnoseOverlook(final TodayDiagnoseItemEntity todayDiagnoseItemEntity) {
        alertDialog = new AlertDialog(TodayDiagnoseActivity.this,
                "是否忽略为此患者上传处方？");
        alertDialog.setClickListenerOk(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                neglect(todayDiagnoseItemEntity.getAppointmentId() + "");
                alertDialog.dismiss();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == 1) {
            todayAffirmDoctor();
        }
    }

}
