/*
 * Account settings screen that shows the stored phone number, opens the password-change and
 * phone-change screens, and logs out after confirmation. init binds the views and loads the
 * number, and onClick dispatches by comparing the tapped view's id with the bound views' ids.
 */
package com.elrivia.yy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.service.MsfService;
import com.elrivia.yy.ui.AlertDialog;
import com.elrivia.yy.ui.PreferencesUtils;

public class AccountSettingActivity extends BaseActivity implements
        View.OnClickListener {
    private RelativeLayout account_setting_update_password;
    private RelativeLayout account_setting_update_phone;
    private Button account_setting_exit;
    private TextView ccount_tel_tv;
    private AppContext appContext;
    private LinearLayout back_zhsz_button;
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setting);
        init();
    }

    private void init() {
        appContext = (AppContext) getApplication();
        findViewById(R.id.left_icon).setOnClickListener(this);
        findViewById(R.id.back_img).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title_txt)).setText("账户设置");
        account_setting_update_password = (RelativeLayout) findViewById(R.id.account_setting_update_password);
        account_setting_update_phone = (RelativeLayout) findViewById(R.id.account_setting_update_phone);
        account_setting_exit = (Button) findViewById(R.id.account_setting_exit);
        ccount_tel_tv = (TextView) findViewById(R.id.ccount_tel_tv);
        account_setting_update_password.setOnClickListener(this);
        account_setting_update_phone.setOnClickListener(this);
        account_setting_exit.setOnClickListener(this);
        // The number is read from the app properties under "user.tel" and shown as stored.
        String tel = appContext.getProperty("user.tel");
        ccount_tel_tv.setText(tel);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_icon) {
            finish();
        } else if (v.getId() == account_setting_update_password.getId()) {
            Intent intent = new Intent(this, UpdatePasswordActivity.class);
            startActivity(intent);
        } else if (v.getId() == account_setting_update_phone.getId()) {
            Intent intent = new Intent(this, ChangeNumberActivity.class);
            startActivity(intent);
        } else if (v.getId() == account_setting_exit.getId()) {
            // Nothing is cleared until OK is tapped in this dialog.
            alertDialog = new AlertDialog(this, "您确定要退出登录！");
            alertDialog.setClickListenerOk(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 清除数据
                    PreferencesUtils.clearSharePre(AccountSettingActivity.this);
                    // This logout stops only the MSF service and does not touch the contacts table
                    // or the local service.
                    if (MsfService.getInstance() != null) {
                        MsfService.getInstance().stopSelf();
                    }
                    // 断开聊天连接（同 SettingFragment 的退出），否则再次登录时报 "Already logged in"；
                    // 断开要走网络，不能在主线程
                    if (AppContext.xmppConnection != null) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                AppContext.xmppConnection.disconnect();
                            }
                        }).start();
                    }
                    // reboot runs before dismiss and does not wait for the disconnect thread.
                    appContext.reboot();
                    alertDialog.dismiss();
                }
            });
        }
    }
}
