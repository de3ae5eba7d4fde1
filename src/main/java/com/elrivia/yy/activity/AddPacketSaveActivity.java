/*
 * Moves one patient, named by the "transfer_uid" and "transfer_oldGroupName" extras, into a group
 * whose name the user types. On confirmation it changes the XMPP roster through XmppUtil, writes
 * the new group to the local contacts table, sends broadcasts so receivers can reload, and returns
 * RESULT_OK. init reads the roster from appContext.xmppConnection during onCreate, so that
 * connection must already be set.
 */
package com.elrivia.yy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.bean.Constact;
import com.elrivia.yy.db.ConstactDao;
import com.elrivia.yy.ui.AlertDialog;
import com.elrivia.yy.ui.XmppUtil;

import org.jivesoftware.smack.Roster;

/**
 * 将患者移动到新分组
 */
public class AddPacketSaveActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout back_hzsqcx_button;
    private EditText zuming;
    private Button xiayibu;
    private AlertDialog alertDialog;
    private AppContext appContext;
    private Roster roster;
    private ConstactDao constactDao;
    private String uid;
    private String oldGroupName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_packet);
        Intent intent = getIntent();
        if (intent != null) {
            // Either extra can be null if the caller omits it. A null or empty oldGroupName skips
            // the roster change below, but the local update still runs.
            uid = intent.getStringExtra("transfer_uid");
            oldGroupName = intent.getStringExtra("transfer_oldGroupName");
        }
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fills appContext and roster only when they are still null.
        if (appContext == null) {
            appContext = (AppContext) getApplication();
            roster = appContext.xmppConnection.getRoster();
        }
    }

    private void init() {
        back_hzsqcx_button = (LinearLayout) findViewById(R.id.back_hzsqcx_button);
        back_hzsqcx_button.setOnClickListener(this);
        zuming = (EditText) findViewById(R.id.zuming);
        xiayibu = (Button) findViewById(R.id.xiayibu);
        xiayibu.setOnClickListener(this);
        appContext = (AppContext) getApplication();
        roster = appContext.xmppConnection.getRoster();
        constactDao = new ConstactDao(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_hzsqcx_button:
                finish();
                break;
            case R.id.xiayibu:
                final String newGroupName = zuming.getText().toString().trim();
                // The name is captured when the button is tapped, so edits made while the dialog
                // is open are not used.
                alertDialog = new AlertDialog(this, "确定将该患者移动到分组: " + newGroupName + "？");
                alertDialog.setNoText("取消");
                alertDialog.setOkText("确认");
                alertDialog.setClickListenerOk(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For an empty or reserved name the OK tap does nothing: the dialog stays
                        // open and no message appears.
                        if (!TextUtils.isEmpty(newGroupName)) {
                            if (!newGroupName.equalsIgnoreCase("我的患者")
                                    && !newGroupName.equalsIgnoreCase("黑名单")) {
                                if (!TextUtils.isEmpty(newGroupName)
                                        && !TextUtils.isEmpty(oldGroupName)) {
                                    // The JID is built from uid plus the server's service name.
                                    XmppUtil.removeUserFromGroup(uid + "@" + appContext.xmppConnection.getServiceName(), oldGroupName,
                                            appContext.xmppConnection);
                                    XmppUtil.addGroup(roster, newGroupName);
                                    XmppUtil.addUserToGroup(uid + "@" + appContext.xmppConnection.getServiceName(), newGroupName,
                                            appContext.xmppConnection);
                                }
                                Toast.makeText(AddPacketSaveActivity.this, "已将该患者添加到分组 ：" + newGroupName, Toast.LENGTH_SHORT).show();
                                // The Constact carries only the uid and the new group name for the
                                // local update.
                                Constact con = new Constact();
                                con.setUid(uid);
                                con.setGroupName(newGroupName);
                                constactDao.updateConstact(con);
                                // Sends three broadcast actions so receivers registered for any of
                                // them can reload.
                                sendBroadcast(new Intent("com.elrivia.yy.activity.SelectPacketActivity"));
                                sendBroadcast(new Intent("constact_data_update"));
                                sendBroadcast(new Intent("com.android.qq.news"));
                                alertDialog.dismiss();
                                // RESULT_OK tells the caller that the move finished.
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        }
                    }
                });
                break;
        }
    }
}
