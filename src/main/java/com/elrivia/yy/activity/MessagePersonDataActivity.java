/*
 * Shows the profile of one contact and lets the user move that contact into or out of the 黑名单
 * roster group. onCreate reads the "id" and "inBlack" extras, init wires the views, the local
 * ConstactDao and the XMPP roster, and setData starts a worker thread whose result reaches the
 * main thread through handler, which fills the views. The contact's group name comes from
 * ConstactDao and is shown in parentheses after the name. Toggling the switch changes the group on
 * the XMPP server and in the DAO, then sends two broadcasts. The buttons open related screens
 * keyed by the same id.
 */
package com.elrivia.yy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.bean.Constact;
import com.elrivia.yy.db.ConstactDao;
import com.elrivia.yy.entity.PatientDataEntity;
import com.elrivia.yy.ui.LoadingDialog;
import com.elrivia.yy.ui.ToastUtil;
import com.elrivia.yy.ui.XmppUtil;
import com.elrivia.yy.view.FennelinSwitchButton;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;

/**
 * 发送消息人的资料
 *
 */
public class MessagePersonDataActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout back_hzsqcx_button;
    private ImageView touxiang;
    private TextView name, tianjiashijian, nianling, xingbie, dianhuahaoma;
    private RelativeLayout huanzhebingli;
    private RelativeLayout weihuanzhetianjiabiaoqian;
    private RelativeLayout genggaifenzuxinxi;
    private Button faxiaoxi;
    private FennelinSwitchButton addToBlackSwitchButton;
    private RelativeLayout chakanlishixiaoxi;
    private Intent intent;
    private LoadingDialog loading;
    private AppContext appContext;
    private String id;
    private String handImgUrl;

    private ConstactDao constactDao;

    private String oneGroupName = "";
    private String user_name = "";

    private XMPPConnection conn;
    private Roster roster;
    /**
     * Starting state of the blacklist switch, taken from the "inBlack" extra and false when it is
     * absent.
     */
    private Boolean inBlack = false;

    /**
     * Created on the main thread, so handleMessage runs there and can touch views even though
     * getPatientData posts from a worker thread.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // When patientInfo throws, obj is never set, so me is null and the final else shows
            // the network toast.
            PatientDataEntity me = (PatientDataEntity) msg.obj;
            loading.dismiss();
            if (me != null) {
                switch (msg.what) {
                    case 1:
                        // Only the code "0000" fills the views; any other code is shown together
                        // with its error text.
                        if ("0000".equals(me.getCode())) {
                            handImgUrl=me.getHandImgUrl();
                            user_name=me.getName();
                            // The group suffix comes from oneGroupName, filled by init or
                            // onResume; for example user_name "A" in group "我的患者" shows "A
                            // (我的患者)".
                            name.setText(user_name + " (" + oneGroupName + ")");
                            tianjiashijian.setText(me.getAddDate() + " 添加");
                            nianling.setText(me.getAge());
                            dianhuahaoma.setText(me.getTel());
                            // A sex value of "1" shows 男 and any other value shows 女.
                            if (me != null && me.getSex().equals("1")) {
                                xingbie.setText("男");
                            } else {
                                xingbie.setText("女");
                            }
                            // The avatar URL is also kept in handImgUrl so the chat screens opened
                            // from onClick can show it.
                            appContext.getImageLoader().displayImage(me.getHandImgUrl(), touxiang);
                        } else {
                            Toast.makeText(MessagePersonDataActivity.this, me.getCode() + me.getErrorMsg(), Toast.LENGTH_LONG).show();
                        }
                        break;
                    case -1:
                        Toast.makeText(MessagePersonDataActivity.this, me.getErrorMsg(), Toast.LENGTH_LONG).show();
                        break;
                    default:
                        Toast.makeText(MessagePersonDataActivity.this, "系统异常！请稍候再试！", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(MessagePersonDataActivity.this, "网络异常！", Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_person_data);
        // Without these extras id stays null and inBlack stays false, so the DAO lookups and
        // blacklist actions are skipped where id is checked.
        if (getIntent() != null) {
            id = getIntent().getStringExtra("id");
            inBlack = getIntent().getBooleanExtra("inBlack", false);
        }
        init();
        setData();
    }

    @Override
    protected void onResume() {
        // Reads the group from the DAO again each time the screen comes back to the front, so a
        // group changed while away appears in the name line.
        if (appContext == null) {
            appContext = (AppContext) getApplication();
        }
        if (constactDao != null) {
            Constact con_group = constactDao.queryTheOneConstact(id);
            if (con_group != null) {
                oneGroupName = con_group.getGroupName();
            }
            name = (TextView) findViewById(R.id.name);
            name.setText(user_name + " (" + oneGroupName + ")");
        }
        super.onResume();
    }

    /**
     * 获取网络数据
     */
    private void setData() {
        getPatientData(id);
    }

    private void init() {

        appContext = (AppContext) getApplication();
        constactDao = new ConstactDao(MessagePersonDataActivity.this);
        // The connection and roster are taken only if connected at this moment; otherwise conn and
        // roster stay null and both switch branches skip the server and DAO updates.
        if (appContext != null && appContext.xmppConnection != null && appContext.xmppConnection.isConnected()) {
            conn = appContext.xmppConnection;
            if (conn != null) {
                roster = conn.getRoster();
            }
        }

        loading = new LoadingDialog(this);
        loading.setLoadText("努力加载中...");
        loading.setCanceledOnTouchOutside(false);
        back_hzsqcx_button = (LinearLayout) findViewById(R.id.back_hzsqcx_button);
        back_hzsqcx_button.setOnClickListener(this);
        huanzhebingli = (RelativeLayout) findViewById(R.id.huanzhebingli);
        huanzhebingli.setOnClickListener(this);
        weihuanzhetianjiabiaoqian = (RelativeLayout) findViewById(R.id.weihuanzhetianjiabiaoqian);
        weihuanzhetianjiabiaoqian.setOnClickListener(this);
        genggaifenzuxinxi = (RelativeLayout) findViewById(R.id.genggaifenzuxinxi);
        genggaifenzuxinxi.setOnClickListener(this);
        faxiaoxi = (Button) findViewById(R.id.faxiaoxi);
        faxiaoxi.setOnClickListener(this);
        chakanlishixiaoxi = (RelativeLayout) findViewById(R.id.chakanlishixiaoxi);
        chakanlishixiaoxi.setOnClickListener(this);
        addToBlackSwitchButton=(FennelinSwitchButton) findViewById(R.id.swithchButton);
        // The switch look and checked state are set before the listener is attached at 171, so
        // restoring the initial state does not run the blacklist server calls.
        if (inBlack) {
            addToBlackSwitchButton.setBackgroundResource(R.drawable.switch_on);
            addToBlackSwitchButton.checkedChangeRight();
        } else {
            addToBlackSwitchButton.setBackgroundResource(R.drawable.switch_off);
            addToBlackSwitchButton.checkedChangeLeft();
        }
        addToBlackSwitchButton.setChecked(inBlack);
        addToBlackSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    addToBlackSwitchButton.setBackgroundResource(R.drawable.switch_on);
                    addToBlackSwitchButton.checkedChangeRight();
                    // 添加到黑名单
                    if (!TextUtils.isEmpty(id)) {
                        Constact con = constactDao.queryTheOneConstact(id);
                        // The local record is needed to know which group to remove the user from,
                        // and the connection is needed for every roster call.
                        if (con != null && conn != null) {
                            // The JID is id plus the server's service name. The user is removed from the
                            // current group before being added to 黑名单.
                            XmppUtil.removeUserFromGroup(id + "@" + conn.getServiceName(), con.getGroupName(), conn);

                            // The group is added before the user is added to it.
                            XmppUtil.addGroup(roster, "黑名单");
                            XmppUtil.addUserToGroup(id + "@" + conn.getServiceName(), "黑名单", conn);
                            ToastUtil.showShortToast(MessagePersonDataActivity.this, "已加入黑名单");
                            // Only uid and group name are set on this record before it is passed
                            // to updateConstact.
                            Constact con_group = new Constact();
                            con_group.setUid(id);
                            con_group.setGroupName("黑名单");
                            constactDao.updateConstact(con_group);
                            name.setText(user_name + " (黑名单)");
                            // Tells receivers of these two actions that contact data changed, so
                            // other screens can refresh.
                            sendBroadcast(new Intent("constact_data_update"));
                            sendBroadcast(new Intent("com.android.qq.news"));
                        }
                    }
                } else {
                    addToBlackSwitchButton.setBackgroundResource(R.drawable.switch_off);
                    addToBlackSwitchButton.checkedChangeLeft();
                    // Removal does not need a local record: the user always goes back to 我的患者,
                    // whatever group they were in before being blacklisted.
                    if (!TextUtils.isEmpty(id) && conn != null) {
                        XmppUtil.removeUserFromGroup(id + "@" + conn.getServiceName(), "黑名单", conn);

                        XmppUtil.addUserToGroup(id + "@" + conn.getServiceName(), "我的患者", conn);

                        Constact con_group = new Constact();
                        con_group.setUid(id);
                        con_group.setGroupName("我的患者");
                        constactDao.updateConstact(con_group);
                        name.setText(user_name + " (我的患者)");
                        sendBroadcast(new Intent("constact_data_update"));
                        sendBroadcast(new Intent("com.android.qq.news"));
                        ToastUtil.showShortToast(MessagePersonDataActivity.this, "已移出黑名单");
                    }
                }

            }
        });
        // These views are found after the listener is set; this is safe because the listener reads
        // name only when the user toggles the switch later.
        name = (TextView) findViewById(R.id.name);
        tianjiashijian = (TextView) findViewById(R.id.tianjiashijian);
        nianling = (TextView) findViewById(R.id.nianling);
        xingbie = (TextView) findViewById(R.id.xingbie);
        touxiang = (ImageView) findViewById(R.id.touxiang);
        dianhuahaoma = (TextView) findViewById(R.id.dianhuahaoma);
        dianhuahaoma.setOnClickListener(this);
        // Sets the group name that handler later puts after the user name.
        if (!TextUtils.isEmpty(id)) {
            Constact con_group = constactDao.queryTheOneConstact(id);
            if (con_group != null) {
                oneGroupName = con_group.getGroupName();
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_hzsqcx_button:
                finish();
                break;
            case R.id.huanzhebingli:
                intent = new Intent(MessagePersonDataActivity.this, HistoryCaseActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
                break;
            case R.id.weihuanzhetianjiabiaoqian:
                intent = new Intent(MessagePersonDataActivity.this, AddRemarksTagActivity.class);
                intent.putExtra("id", id);
                // Passes the displayed text, which includes the group suffix in parentheses, not
                // only user_name.
                intent.putExtra("name", name.getText().toString());
                startActivity(intent);
                break;
            case R.id.genggaifenzuxinxi:
                intent = new Intent(MessagePersonDataActivity.this, TransferPacketActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
                break;
            case R.id.chakanlishixiaoxi:
                intent = new Intent(MessagePersonDataActivity.this, ChatRecordActivity.class);
                // ChatRecordActivity takes the contact id under the key "uid" rather than "id".
                intent.putExtra("uid", id);
                intent.putExtra("imgUrl", handImgUrl);
                startActivity(intent);
                break;
            // Opens the chat and closes this screen; nothing happens when id is empty. user_name
            // and handImgUrl are still empty until the profile has loaded.
            case R.id.faxiaoxi:
                if (!TextUtils.isEmpty(id)) {
                    Intent intent_chat = new Intent(MessagePersonDataActivity.this, ChatActivity.class);
                    intent_chat.putExtra("from", id);
                    intent_chat.putExtra("fromName", user_name);
                    intent_chat.putExtra("hurl", handImgUrl);
                    startActivity(intent_chat);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the loading dialog, calls appContext.patientInfo off the main thread, and posts the
     * result with what = 1, or what = -1 if it throws; handler dismisses the dialog in every case.
     */
    public void getPatientData(final String id) {
        loading.show();
        new Thread() {

            @Override
            public void run() {
                Message message = new Message();
                try {
                    message.obj = appContext.patientInfo(MessagePersonDataActivity.this, id);
                    message.what = 1;
                } catch (Exception e) {
                    message.what = -1;
                    e.printStackTrace();
                }
                handler.sendMessage(message);
            }
        }.start();
    }
}
