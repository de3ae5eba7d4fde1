/*
 * Tests one-to-one chat between two users logged in on the chat server. setUp logs ME in as the
 * shared AppContext.xmppConnection, and each test logs its peer in on the patient connection so
 * tearDown can close it. Sends are checked on the peer's packet collector. Tests of incoming
 * messages call ChatHost.listen first so MsgListener stores them. Results are read back from
 * ChatMsgDao and SessionDao.
 */
package com.elrivia.yy.chat;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.elrivia.yy.R;
import com.elrivia.yy.Servers;
import com.elrivia.yy.activity.ChatActivity;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.bean.Msg;
import com.elrivia.yy.bean.Session;
import com.elrivia.yy.db.ChatMsgDao;
import com.elrivia.yy.db.SessionDao;
import com.elrivia.yy.ui.PreferencesUtils;
import com.elrivia.yy.ui.XmppUtil;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** 单聊：两个登录在聊天服务器上的用户之间收发消息 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	static final String ME = "13800000000", PATIENT = "15000000001", OTHER = "15000000002";
	AppContext app;
	/**
	 * The peer's own connection; tearDown closes it only if a test set it.
	 */
	XMPPConnection patient;

	@Before
	public void setUp() throws Exception {
		app = (AppContext) RuntimeEnvironment.getApplication();
		Servers.useBackend(app);
		app.setProperty("user.tel", ME);
		PreferencesUtils.putSharePre(app, "username", ME);
		AppContext.xmppConnection = Servers.xmppLogin(app, ME, "me");
	}

	@After
	public void tearDown() {
		AppContext.xmppConnection.disconnect();
		if (patient != null) {
			patient.disconnect();
		}
	}

	/** 聊天界面发出文字：对方收到，消息存为发出的，会话更新 */
	@Test
	public void sendFromChatScreen() throws Exception {
		patient = Servers.xmppLogin(app, OTHER, "p");
		// The collector is created before the send, so the message can't arrive before anything is
		// listening.
		final PacketCollector inbox = patient.createPacketCollector(new PacketTypeFilter(Message.class));
		Intent intent = new Intent(app, ChatActivity.class).putExtra("from", OTHER).putExtra("fromName", "王芳")
				.putExtra("inBlack", false);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		((EditText) chat.findViewById(R.id.chat_input)).setText("明天 9:30 复诊");
		chat.findViewById(R.id.chat_send).performClick();
		// A session row for OTHER appearing is taken as the sign that the send finished.
		Servers.until("session", () -> new SessionDao(app).isContent(OTHER, ME));
		// The wire body carries the "[text]:" prefix, while the stored session content checked
		// below does not.
		assertEquals("[text]:明天 9:30 复诊", ((Message) inbox.nextResult(5000)).getBody());
		List<Msg> stored = new ChatMsgDao(app).queryMsg(OTHER, ME, 0);
		assertEquals(1, stored.size());
		// A message sent from this screen is stored with isComing 1; the received one in
		// receiveThenOpen is stored with 0.
		assertEquals(1, stored.get(0).getIsComing());
		Session s = new SessionDao(app).searchSessions(ME, "王芳").get(0);
		assertEquals("明天 9:30 复诊", s.getContent());
		// Sending adds nothing unread.
		assertEquals("0", s.getNotReadCount());
	}

	/** 收到图片（地址带端口）：存下、会话未读 1；打开会话后显示并清零 */
	@Test
	public void receiveThenOpen() throws Exception {
		patient = Servers.xmppLogin(app, PATIENT, "p");
		// Registered before the peer sends, so the incoming chat is created with the listener
		// attached.
		ChatHost.listen();
		String url = "http://127.0.0.1:8088/img/1.jpg";
		XmppUtil.sendMessage(patient, "[image]:" + url, ME);
		final SessionDao sessions = new SessionDao(app);
		Servers.until("received", () -> sessions.isContent(PATIENT, ME));
		List<Msg> stored = new ChatMsgDao(app).queryMsg(PATIENT, ME, 0);
		// The stored content is the bare URL, port included, with the "[image]:" prefix removed.
		assertEquals(url, stored.get(0).getContent());
		assertEquals(0, stored.get(0).getIsComing());
		assertEquals("1", sessions.queryAllSessions(ME).get(0).getNotReadCount());

		// Opened with "NotReadCount" true, and the session's unread count drops from "1" to "0".
		Intent intent = new Intent(app, ChatActivity.class).putExtra("from", PATIENT).putExtra("NotReadCount", true);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		assertEquals(1, ((ListView) chat.findViewById(R.id.chat_list)).getAdapter().getCount());
		assertEquals("0", sessions.queryAllSessions(ME).get(0).getNotReadCount());

		// 会话打开时再来一条：直接加到列表
		XmppUtil.sendMessage(patient, "[text]:好的", ME);
		Servers.until("appended", () -> ((ListView) chat.findViewById(R.id.chat_list)).getAdapter().getCount() == 2);
	}

	/** 黑名单里的人发来的消息丢掉 */
	@Test
	public void blockedSenderDropped() throws Exception {
		String blocked = "15000000009", friend = "15000000008";
		// The sender is put in the "黑名单" roster group before any message arrives.
		XmppUtil.addUserToGroup(blocked + "@" + AppContext.xmppConnection.getServiceName(), "黑名单", AppContext.xmppConnection);
		ChatHost.listen();
		patient = Servers.xmppLogin(app, blocked, "b");
		XMPPConnection other = Servers.xmppLogin(app, friend, "f");
		XmppUtil.sendMessage(patient, "[text]:在吗", ME);
		XmppUtil.sendMessage(other, "[text]:您好", ME);
		final SessionDao sessions = new SessionDao(app);
		Servers.until("friend", () -> sessions.isContent(friend, ME));
		// The friend's message was sent after the blocked one; the extra 300 ms gives the blocked
		// message time to be stored if it were not dropped.
		Thread.sleep(300);
		assertTrue(sessions.isContent(friend, ME));
		assertFalse(sessions.isContent(blocked, ME));
		assertTrue(new ChatMsgDao(app).queryMsg(blocked, ME, 0).isEmpty());
		// This connection is not held in a field, so tearDown would not close it.
		other.disconnect();
	}
}
