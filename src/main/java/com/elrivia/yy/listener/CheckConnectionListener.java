/*
 * Reacts to XMPP connection events by logging in again with credentials kept in shared preferences
 * under "username", "sure_code" and "mac". Closure and conflict errors hand off to initXMPPTask,
 * which runs loginXMPP on a background thread, while the reconnect callbacks log in directly on
 * the caller's thread. A successful loginXMPP publishes the connection in
 * AppContext.xmppConnection, attaches a fresh instance of this listener and a MsgListener for
 * every new chat, and starts LocalService if it is not running. Login failures are printed or
 * logged rather than thrown.
 */
package com.elrivia.yy.listener;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.app.AppManager;
import com.elrivia.yy.service.LocalService;
import com.elrivia.yy.ui.PreferencesUtils;
import com.elrivia.yy.ui.XmppConnectionManager;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

/**
 * xmpp连接监听
 */
public class CheckConnectionListener implements ConnectionListener {
    private XmppConnectionManager mXmppConnectionManager;
    private NotificationManager mNotificationManager;
    private XMPPConnection mXMPPConnection;
    private AppContext appContext;
    private Service context;
    private String mUserName, mCode, mac;
    private CheckConnectionListener checkConnectionListener;

    static {
        try {
            Class.forName("org.jivesoftware.smack.ReconnectionManager");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CheckConnectionListener(Service context) {
        this.context = context;
        // 获取系统状态栏通知的服务，用来更新消息未读状态
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void connectionClosed() {
        Log.e("CheckConnectionListener", "``````````````connectionClosed");

        // Both branches start the same background login and only the log text differs, so the
        // service check does not change behaviour.
        if (AppManager.getAppManager().isServiceWork(context, "com.elrivia.yy.service.LocalService")) {
            initXMPPTask();
            Log.e("CheckConnectionListener", "``````````connectionClosed````initXMPPTask()");
        } else {
            initXMPPTask();
            Log.e("CheckConnectionListener", "``````````connectionClosed````startService LocalService");
        }
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        Log.e("CheckConnectionListener", "``````````````connectionClosedOnError");

        // Only a message containing "conflict" triggers a new login; a timeout is just logged and
        // any other error is ignored.
        if (e.getMessage().contains("conflict")) {
            Log.e("CheckConnectionListener", "``````````````conflict");
            // mXMPPConnection is set only after this instance has run a login or reconnect
            // callback; instances created in loginXMPP start with it null, so they skip the
            // disconnect.
            if (mXMPPConnection != null) {
                mXMPPConnection.disconnect();
            }

            if (AppManager.getAppManager().isServiceWork(context, "com.elrivia.yy.service.LocalService")) {
                initXMPPTask();
                Log.e("CheckConnectionListener", "connectionClosedOnError``````````````initXMPPTask()");
            } else {
                initXMPPTask();
                Log.e("CheckConnectionListener", "connectionClosedOnError``````````````startService LocalService");
            }
        } else if (e.getMessage().contains("Connection timed out")) {
            Log.e("CheckConnectionListener", "``````````````连接超时");
        }
    }

    @Override
    public void reconnectingIn(int seconds) {
        Log.e("CheckConnectionListener", "``````````````reconnectingIn");
        try {
            mUserName = PreferencesUtils.getSharePreStr(context, "username");
            mCode = PreferencesUtils.getSharePreStr(context, "sure_code");
            mac = PreferencesUtils.getSharePreStr(context, "mac");
            mXMPPConnection = XmppConnectionManager.getInstance().init();
            // The password depends on the stored sure_code: for "sure" in any case it is mac
            // alone, otherwise the code is prefixed in parentheses, e.g. code "A1" and mac "m"
            // give "(A1)m". Unlike loginXMPP, this path calls login on the connection from init()
            // without calling connect first.
            if (mCode.equalsIgnoreCase("sure")) {
                mXMPPConnection.login(mUserName, mac);
            } else {
                mXMPPConnection.login(mUserName, "(" + mCode + ")" + mac);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reconnectionFailed(Exception e) {
        Log.e("CheckConnectionListener", "``````````````reconnectionFailed");

    }

    @Override
    public void reconnectionSuccessful() {
        Log.e("CheckConnectionListener", "``````````````reconnectionSuccessful");
        // Runs the same credential read and login as reconnectingIn, with the same password rule.
        try {
            mUserName = PreferencesUtils.getSharePreStr(context, "username");
            mCode = PreferencesUtils.getSharePreStr(context, "sure_code");
            mac = PreferencesUtils.getSharePreStr(context, "mac");
            mXMPPConnection = XmppConnectionManager.getInstance().init();
            if (mCode.equalsIgnoreCase("sure")) {
                mXMPPConnection.login(mUserName, mac);
            } else {
                mXMPPConnection.login(mUserName, "(" + mCode + ")" + mac);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call starts a new thread, so loginXMPP's network calls stay off the calling thread;
     * repeated closure events can start several logins at once.
     */
    public void initXMPPTask() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    loginXMPP();
                } catch (final Exception e1) {
                    e1.printStackTrace();

                }
            }
        }).start();
    }

    void loginXMPP() {
        try {
            mUserName = PreferencesUtils.getSharePreStr(context, "username");
            mCode = PreferencesUtils.getSharePreStr(context, "sure_code");
            mac = PreferencesUtils.getSharePreStr(context, "mac");
            mXmppConnectionManager = XmppConnectionManager.getInstance();
            // Any missing credential or manager ends the attempt quietly, and nothing here
            // schedules a retry.
            if (mXmppConnectionManager == null || TextUtils.isEmpty(mUserName)
                    || TextUtils.isEmpty(mCode) || TextUtils.isEmpty(mac)) {
                return;
            }
            mXMPPConnection = mXmppConnectionManager.init();
            mXMPPConnection.connect();
            // mCode is already known to be non-empty here, so only the "sure" comparison chooses
            // between the two password forms.
            if (!TextUtils.isEmpty(mCode) && mCode.equalsIgnoreCase("sure")) {
                mXMPPConnection.login(mUserName, mac);
            } else {
                mXMPPConnection.login(mUserName, "(" + mCode + ")" + mac);
            }
            // AppContext.xmppConnection is the connection MsgListener reads the roster from, so it
            // is published only after authentication succeeds.
            if (mXMPPConnection.isAuthenticated()) {
                AppContext.xmppConnection = mXMPPConnection;
                Log.e("CheckConnectionListener", "loginXMPP() --- 登录成功");
                // The new listener gives this connection the same re-login handling.
                mXMPPConnection.addConnectionListener(new CheckConnectionListener(context));
                DeliveryReceiptManager.getInstanceFor(mXMPPConnection).enableAutoReceipts();
                ChatManager chatmanager = mXMPPConnection.getChatManager();
                // Every chat, whether opened locally or by the peer, gets its own MsgListener that
                // shares this listener's NotificationManager.
                chatmanager.addChatListener(new ChatManagerListener() {
                    @Override
                    public void chatCreated(Chat chat, boolean createdLocally) {
                        chat.addMessageListener(new MsgListener(context, mNotificationManager));
                    }
                });

                if (!AppManager.getAppManager().isServiceWork(context, "com.elrivia.yy.service.LocalService")) {
                    Intent intent = new Intent(context, LocalService.class);
                    context.startService(intent);
                    Log.e("CheckConnectionListener", "loginXMPP() --- 登录成功 startService  LocalService");
                }
            } else {
                Log.e("CheckConnectionListener", "loginXMPP() --- 登录失败，重新登录");
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
