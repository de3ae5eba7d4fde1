/*
 * Shows the about screen, which offers a link to a further info page, a manual update check
 * through the Umeng update agent, and a logout that wipes local data and restarts the app.
 * initView binds the views and listeners. onClick routes each tap by view id. onResume re-reads
 * the "is_new" preference each time the screen returns, so the dot matches it. The alertDialog
 * field is shared by the no-update, no-wifi and logout paths, and each path replaces whatever
 * dialog it held before.
 */
package com.elrivia.yy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.db.ConstactDao;
import com.elrivia.yy.service.LocalService;
import com.elrivia.yy.service.MsfService;
import com.elrivia.yy.ui.AlertDialog;
import com.elrivia.yy.ui.LoadingDialog;
import com.elrivia.yy.ui.PreferencesUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout assistant_about_rl;
    private AlertDialog alertDialog;
    private TextView versions_tv;
    private RelativeLayout assistant_versions_upgrade;
    private Button account_setting_exit;
    /**
     * Dot marker on the upgrade row, hidden while the "is_new" preference is true and shown
     * otherwise.
     */
    private ImageView round_dot;

    private AppContext appContext;
    private LoadingDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
    }

    private void initView() {
        appContext = (AppContext) getApplication();
        loading = new LoadingDialog(this);
        loading.setLoadText("努力加载中...");
        loading.setCanceledOnTouchOutside(false);
        findViewById(R.id.left_icon).setOnClickListener(this);
        findViewById(R.id.back_img).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title_txt)).setText("关于");
        assistant_about_rl = (RelativeLayout) findViewById(R.id.assistant_about_rl);
        versions_tv = (TextView) findViewById(R.id.versions_tv);
        round_dot = (ImageView) findViewById(R.id.round_dot);
        // Sets the dot's first state from the preference; onResume repeats the same test so a
        // change made on another screen shows when the user comes back.
        if (PreferencesUtils.getSharePreBoolean(AboutActivity.this, "is_new")) {
            round_dot.setVisibility(View.GONE);
        } else {
            round_dot.setVisibility(View.VISIBLE);
        }
        assistant_versions_upgrade = (RelativeLayout) findViewById(R.id.assistant_versions_upgrade);
        account_setting_exit = (Button) findViewById(R.id.account_setting_exit);
        assistant_about_rl.setOnClickListener(this);
        assistant_versions_upgrade.setOnClickListener(this);
        account_setting_exit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.assistant_about_rl:
                if (this != null) {
                    Intent intent = new Intent(this, AboutBrActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.assistant_versions_upgrade:
                // 允许非wifi网络下检查更新
                UmengUpdateAgent.setUpdateOnlyWifi(false);
                if (this != null) {
                    Toast.makeText(this, "正在检查更新", Toast.LENGTH_SHORT).show();
                }
                // The listener is registered before update(this) so that this check's result
                // reaches it. It branches on updateStatus with the codes noted in each case, and
                // any other status falls out of the switch with no feedback.
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                    @Override
                    public void onUpdateReturned(int updateStatus,
                                                 UpdateResponse updateInfo) {
                        switch (updateStatus) {
                            case 0:
                                // 有更新
                                if (AboutActivity.this != null) {
                                    // Passes the returned update info straight to Umeng's own
                                    // update dialog.
                                    UmengUpdateAgent.showUpdateDialog(
                                            AboutActivity.this, updateInfo);
                                }
                                break;
                            case 1:
                                // 无更新
                                if (AboutActivity.this != null) {
                                    // Builds a new dialog titled with the up-to-date message, with
                                    // its no-button labelled 确定.
                                    alertDialog = new AlertDialog(AboutActivity.this);
                                    alertDialog.setAlertTitle("您已经是最新版本");
                                    alertDialog.setNoText("确定");
                                }

                                break;
                            case 2:
                                // 没有wifi连接时, 这样调用
                                if (AboutActivity.this != null) {
                                    // Same one-button dialog as the no-update case, with the
                                    // wifi-only message as its title.
                                    alertDialog = new AlertDialog(AboutActivity.this);
                                    alertDialog.setAlertTitle("没有wifi连接， 只在wifi下更新");
                                    alertDialog.setNoText("确定");
                                }
                                break;
                            case 3: // time out
                                if (AboutActivity.this != null) {
                                    // A timeout uses a long toast built from the no_request_error
                                    // string resource rather than a dialog.
                                    Toast.makeText(
                                            AboutActivity.this,
                                            AboutActivity.this.getResources().getString(
                                                    R.string.no_request_error),
                                            Toast.LENGTH_LONG).show();
                                }
                                break;
                        }
                    }
                });
                if (this != null) {
                    // Starts the check; the answer arrives later in the listener registered above.
                    UmengUpdateAgent.update(this);
                }
                break;
            case R.id.account_setting_exit:
                if (this != null) {
                    // Logout is confirmed first, and all teardown runs only inside the OK
                    // listener.
                    alertDialog = new AlertDialog(this, "您确定要退出登录！");
                    alertDialog.setClickListenerOk(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The order of steps is: close the dialog, clear all shared
                            // preferences, drop the local contacts table, then stop the MSF and
                            // local services when their singletons exist.
                            alertDialog.dismiss();
                            PreferencesUtils.clearSharePre(AboutActivity.this);
                            new ConstactDao(AboutActivity.this).deleteConstactTable();
                            if (MsfService.getInstance() != null) {
                                MsfService.getInstance().stopSelf();
                            }
                            if (LocalService.getInstance() != null) {
                                LocalService.getInstance().stopSelf();
                            }
                            if (appContext != null) {
                                if (appContext.xmppConnection != null) {
                                    // The disconnect runs on a new thread because it does network
                                    // work, which Android does not allow on the main thread. Any
                                    // exception is printed and swallowed, so a failed disconnect
                                    // does not stop the logout.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                appContext.xmppConnection.disconnect();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).start();
                                }
                                // reboot is called right after the thread starts, without waiting
                                // for the disconnect, and only when appContext is non-null.
                                appContext.reboot();
                            }
                        }
                    });
                }
                break;
            case R.id.left_icon:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume and re-applies the dot rule from initView.
        if (PreferencesUtils.getSharePreBoolean(AboutActivity.this, "is_new")) {
            round_dot.setVisibility(View.GONE);
        } else {
            round_dot.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

}
