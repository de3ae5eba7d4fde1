/*
 * Handles each incoming XMPP chat message. It drops empty bodies and senders listed in the roster
 * group named "黑名单", then parses the body's bracketed prefix to store a text, image, voice or
 * system record through ChatMsgDao and to insert or update the matching SessionDao conversation
 * row. The record is then broadcast inside the app. When NetUtils.isOpenActivity returns false, it
 * also sets the badge and posts a status-bar notice through showNotice. The blacklist is read live
 * from the roster of the shared AppContext.xmppConnection on every message.
 */
package com.elrivia.yy.listener;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.elrivia.yy.R;
import com.elrivia.yy.activity.MainActivity;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.bean.Child;
import com.elrivia.yy.bean.Group;
import com.elrivia.yy.bean.Msg;
import com.elrivia.yy.bean.Session;
import com.elrivia.yy.db.ChatMsgDao;
import com.elrivia.yy.db.SessionDao;
import com.elrivia.yy.utils.BadgeUtils;
import com.elrivia.yy.utils.NetUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.packet.Message;

@SuppressLint("SimpleDateFormat")
public class MsgListener implements MessageListener {

    private Notification mNotification;
    private NotificationManager mNotificationManager;
    private Service context;
    private KeyguardManager mKeyguardManager = null;
    private boolean isShowNotice = false; //是否弹框
    private ChatMsgDao msgDao;
    private SessionDao sessionDao;

    /**
     * The NotificationManager is supplied by CheckConnectionListener; showNotice fetches one
     * itself if it is null.
     */
    public MsgListener(Service context, NotificationManager notificationManager) {
        this.context = context;
        // 获取系统状态栏通知的服务，用来更新消息未读状态
        this.mNotificationManager = notificationManager;
        // 获取键盘锁管理对象
        mKeyguardManager = (KeyguardManager) context.getSystemService(context.KEYGUARD_SERVICE);
        sessionDao = new SessionDao(context);
        msgDao = new ChatMsgDao(context);
    }

    /**
     * Returns null when the shared connection is missing or disconnected, and an empty Group
     * without a child list when no roster group matches the name case-insensitively. Each entry's
     * user id is the JID part before "@", e.g. "1001@host" gives "1001"; if several groups match,
     * the last one overwrites the earlier ones.
     */
    public Group findBlackFriends() {
        Group black_group = new Group();
        try {
            if (AppContext.xmppConnection != null && AppContext.xmppConnection.isConnected()) {
                Roster roster = AppContext.xmppConnection.getRoster();
                Collection<RosterGroup> groups = roster.getGroups();
                for (RosterGroup group : groups) {
                    if (group.getName().equalsIgnoreCase("黑名单")) {

                        black_group.setGroupName(group.getName());
                        Collection<RosterEntry> entries = group.getEntries();
                        List<Child> childList = new ArrayList();
                        for (RosterEntry entry : entries) {
                            Child child = new Child();
                            child.setUsername(entry.getUser().split("@")[0]);
                            child.setName(entry.getName());
                            child.setUserId(entry.getUser().split("@")[0]);
                            childList.add(child);
                        }
                        black_group.setChildList(childList);
                    }
                }
            } else {
                black_group = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return black_group;
    }

    @Override
    public void processMessage(Chat chat, Message message) {


        try {
            String msgBody = message.getBody();


            Log.e("jj", "收到消息" + msgBody);


            // An empty or null body ends processing before anything is stored, broadcast or
            // notified.
            if (TextUtils.isEmpty(msgBody)) {
                return;
            }
            // Both ends are cut to the JID part before "@", which matches the ids findBlackFriends
            // builds and the keys used for session rows.
            String to = message.getTo().split("@")[0];
            String from = message.getFrom().split("@")[0];

            // A null result or an empty group lets every sender through; a match returns before
            // anything is stored or broadcast.
            Group black_group = findBlackFriends();
            if (black_group != null) {
                List<Child> black_childs = black_group.getChildList();
                if (black_childs != null && !black_childs.isEmpty()) {
                    for (Child child : black_childs) {
                        if (child.getUserId().equals(from)) {
                            //在黑名单则不接收该信息
                            Log.e("jj", "检查黑名单" + child.getUserId().equals(from));
                            return;
                        }
                    }
                }
            }
            SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String msgtime = sd.format(new Date());


            Session session = new Session();
            session.setFrom(from);
            session.setTo(to);
            // The unread count is the number of bodies in this packet, written as a string, e.g.
            // one body gives "1".
            session.setNotReadCount(message.getBodies().size() + "");//接收未读的次数
            session.setTime(msgtime);//时间

            Msg msg = new Msg();

            // msgs[0] is the prefix such as "[text]", and msgcontent is everything after the first
            // colon, so "[text]:a:b" yields "a:b". A body with no colon makes the substring throw,
            // and the outer catch swallows it, so nothing is stored or broadcast.
            String[] msgs = msgBody.split(":");  //分割字符串

            String msgcontent = msgBody.substring(msgs[0].length() + 1);  //标记后的全部内容（文字、地址中可能还有冒号）


            if (msgs[0].equals("[text]")) {
                //文字消息

                msg.setToUser(to);
                msg.setFromUser(from);
                msg.setIsComing(0);
                msg.setContent(msgcontent);
                msg.setDate(msgtime);
                msg.setIsReaded("0");
                msg.setType("msg_type_text");
                msgDao.insert(msg);
                session.setType("msg_type_text");
                session.setContent(msgcontent);
                // Session rows are keyed on the (from, to) pair: an existing row is updated with
                // the latest content, otherwise a new row is inserted.
                if (sessionDao.isContent(from, to)) {
                    sessionDao.updateSession(session);
                } else {
                    sessionDao.insertSession(session);
                }
            } else if (msgs[0].equals("[image]")) {


                msg.setToUser(to);
                msg.setFromUser(from);
                msg.setIsComing(0);
                msg.setContent(msgcontent);
                msg.setDate(msgtime);
                msg.setIsReaded("0");
                msg.setType("msg_type_img");
                msgDao.insert(msg);
                session.setType("msg_type_img");
                session.setContent(msgcontent);
                if (sessionDao.isContent(from, to)) {
                    sessionDao.updateSession(session);
                } else {
                    sessionDao.insertSession(session);
                }
            } else if (msgs[0].equals("[system]")) {
                // System content has the form "type,sender". The sender is lower-cased and
                // replaces from in both the record and the session, e.g. "focus,ABC" files the
                // notice under "abc". Content without a comma throws on s[1], and the message is
                // dropped by the catch.
                String[] s = msgcontent.split(",");
                String sys_type = s[0];
                String fromCase = s[1].toLowerCase();
                if (sys_type.equalsIgnoreCase("focus")) {

                    msg.setToUser(to);
                    msg.setFromUser(fromCase);
                    msg.setIsComing(0);
                    msg.setContent("已经关注你！现在开始聊天吧！");
                    msg.setDate(msgtime);
                    // Unlike the other types, the focus notice is stored already marked as read.
                    msg.setIsReaded("1");
                    msg.setType("msg_type_system");
                    msgDao.insert(msg);


                    session.setFrom(fromCase);
                    session.setType("msg_type_system");
                    session.setContent("已经关注你！现在开始聊天吧！");
                    if (sessionDao.isContent(fromCase, to)) {
                        sessionDao.updateSession(session);

                    } else {

                        sessionDao.insertSession(session);

                    }
                } else if (sys_type.equalsIgnoreCase("rename")) {
                    //改备注名
                }
            } else if (msgs[0].equals("[voice]")) {

                // Voice content has the form "address卍second part": the first part becomes the
                // content and the second goes into bak1, e.g. "a.amr卍4" gives "a.amr" and "4".
                // Content without the separator throws on s[1], and the message is dropped.
                String[] s = msgcontent.split("卍");
                msgcontent = s[0];//语音地址
                msg.setToUser(to);
                msg.setFromUser(from);
                msg.setIsComing(0);
                msg.setContent(msgcontent);
                msg.setDate(msgtime);
                msg.setIsReaded("0");
                msg.setType("msg_type_voice");
                msg.setBak1(s[1]);
                msgDao.insert(msg);
                session.setType("msg_type_voice");
                session.setContent(msgcontent);
                if (sessionDao.isContent(from, to)) {
                    sessionDao.updateSession(session);
                } else {
                    sessionDao.insertSession(session);
                }
            }
            // For rename notices and unrecognised prefixes, msg is still an empty Msg, yet it is
            // broadcast here all the same. All three broadcasts carry the same Msg under "msgstr",
            // and setPackage limits delivery to receivers inside this app.
            Intent intent = new Intent("com.android.qq.news");
            intent.setPackage(context.getPackageName());
            Bundle bundle = new Bundle();
            bundle.putSerializable("msgstr", msg);
            intent.putExtras(bundle);
            context.sendBroadcast(intent);

            Intent intent11 = new Intent("com.android.qq.msgoper");
            intent11.setPackage(context.getPackageName());
            Bundle bundle1 = new Bundle();
            bundle1.putSerializable("msgstr", msg);
            intent11.putExtras(bundle1);
            context.sendBroadcast(intent11);
            //通讯录 是否应该更新
            Intent intent21 = new Intent("constact_data_update");
            intent21.setPackage(context.getPackageName());
            Bundle bundle2 = new Bundle();
            bundle2.putSerializable("msgstr", msg);
            intent21.putExtras(bundle2);
            context.sendBroadcast(intent21);

            // The badge call and the notice are made only when NetUtils.isOpenActivity returns
            // false.
            if (!NetUtils.isOpenActivity(context)) {
                BadgeUtils.setBadgeCount(context, 1);
                showNotice();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * @方法描述: 状态栏提示
     */
    public void showNotice() {
        // Builds a notice with sound, vibration and a green LED that blinks 500 ms on and 1000 ms
        // off; FLAG_SHOW_LIGHTS has to be set for the ledARGB and timing fields to take effect.
        CharSequence tickerText = "您有新的消息,请注意查收";
        // 新建状态栏通知
        mNotification = new Notification(R.drawable.logo, tickerText, System.currentTimeMillis());
        // Notification.FLAG_AUTO_CANCEL 该通知能被状态栏的清除按钮给清除掉
        // Notification.FLAG_NO_CLEAR　该通知不能被状态栏的清除按钮给清除掉
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotification.defaults |= Notification.DEFAULT_LIGHTS;
        mNotification.defaults |= Notification.DEFAULT_SOUND;
        mNotification.defaults |= Notification.DEFAULT_VIBRATE;
        mNotification.ledARGB = Color.GREEN;
        mNotification.ledOnMS = 500;
        mNotification.ledOffMS = 1000;
        mNotification.flags = mNotification.flags | Notification.FLAG_SHOW_LIGHTS;

        // 设置通知消息点击时执行的操作，比如：页面跳转
        Intent appIntent = new Intent(Intent.ACTION_MAIN);
        appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        appIntent.setClass(context, MainActivity.class);
        // NEW_TASK is required because the activity is started from a Service context; together
        // with the launcher action and category, RESET_TASK_IF_NEEDED makes a tap behave like a
        // launcher tap, bringing an existing task forward.
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Request code 0 with no flags means each later call gets back the same PendingIntent for
        // this equal intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, appIntent, 0);
        mNotification.setLatestEventInfo(context, "必然中医", tickerText, contentIntent);

        if (null == mNotificationManager) {
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // The fixed id 144 makes each new notice replace the previous one instead of stacking a
        // new entry.
        mNotificationManager.notify(144, mNotification);
    }
}
