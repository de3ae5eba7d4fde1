/*
 * Tests the main screen's message list, session search, message forwarding and image sending, all
 * against the test servers. setUp registers a new doctor, stores the phone and logs it into chat.
 * The patients log in on the wang and li connections, which tearDown closes along with the
 * doctor's. Several tests let messages arrive on background threads while the main looper stands
 * still, then idle the looper so the queued broadcasts run together.
 */
package com.elrivia.yy.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivia.yy.PatientsTab;
import com.elrivia.yy.R;
import com.elrivia.yy.Servers;
import com.elrivia.yy.activity.ChatActivity;
import com.elrivia.yy.activity.ChatRelaySelectPacketActivity;
import com.elrivia.yy.activity.ConstactSearchActivity;
import com.elrivia.yy.activity.MainActivity;
import com.elrivia.yy.activity.SessionSearchActivity;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.bean.Constact;
import com.elrivia.yy.bean.Msg;
import com.elrivia.yy.db.ConstactDao;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** 消息列表（主界面）、会话搜索、转发、发图片：一位新注册的医生与种子里的患者 */
@RunWith(RobolectricTestRunner.class)
public class ConversationsTest {
	static final String WANG = "13900000002", LI = "13700000002";
	AppContext app;
	String me;
	/**
	 * Null unless a test logs that patient in; tearDown skips nulls.
	 */
	XMPPConnection wang, li;

	@Before
	public void setUp() throws Exception {
		app = (AppContext) RuntimeEnvironment.getApplication();
		Servers.useServers(app);
		me = Servers.newDoctor(app);
		app.setProperty("user.tel", me);
		PreferencesUtils.putSharePre(app, "username", me);
		AppContext.xmppConnection = Servers.xmppLogin(app, me, "app");
	}

	@After
	public void tearDown() {
		for (XMPPConnection c : new XMPPConnection[] { AppContext.xmppConnection, wang, li }) {
			if (c != null) {
				c.disconnect();
			}
		}
	}

	/**
	 * Checks that the last started intent targets cls, then builds that activity from it, since
	 * Robolectric doesn't launch it.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/**
	 * Stores a text message from peer to me straight into ChatMsgDao; no session row and no server
	 * message are made.
	 */
	private void received(String peer, String text) {
		Msg m = new Msg();
		m.setFromUser(peer);
		m.setToUser(me);
		m.setType("msg_type_text");
		m.setContent(text);
		m.setDate("2024-05-01 10:00");
		new ChatMsgDao(app).insert(m);
	}

	/** 患者发来一条：消息页签显示会话和未读 1；点开聊天后未读清零 */
	@Test
	public void listShowsUnreadUntilOpened() throws Exception {
		ChatHost.listen();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PatientsTab.add(main, WANG);
		// The unread badge sits beside the messages tab, in its parent view, not in the list.
		TextView badge = (TextView) ((View) main.findViewById(R.id.main_tab_msgs).getParent()).findViewById(R.id.user_unread_text);
		wang = Servers.xmppLogin(app, WANG, "p");
		XmppUtil.sendMessage(wang, "[text]:医生您好", me);
		Servers.until("unread badge", () -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());
		ListView list = (ListView) main.findViewById(R.id.lv_news);
		assertEquals(2, list.getAdapter().getCount()); // 表头 + 一个会话
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // 患者页签一秒后按 constact_data_update 重读名单
		View row = list.getAdapter().getView(1, null, list);
		TextView name = (TextView) row.findViewById(R.id.user_name);
		// The same row view is rebound until the name shows with its group suffix, which ends in a
		// space.
		Servers.until("name with group", () -> list.getAdapter().getView(1, row, list) != null
				&& "王芳 (我的患者) ".equals(name.getText().toString()));
		assertEquals("医生您好", ((TextView) row.findViewById(R.id.content)).getText().toString());
		// Position 1 because position 0 is the list header.
		list.performItemClick(row, 1, 1);
		ChatActivity chat = next(main, ChatActivity.class);
		assertEquals(1, ((ListView) chat.findViewById(R.id.chat_list)).getAdapter().getCount());
		Servers.until("badge cleared", () -> badge.getVisibility() == View.GONE);
	}

	/** 两位患者紧接着各发一条：两行会话各带自己的名字和末条，点开各是与这一位的聊天 */
	@Test
	public void twoPatientsAtOnceKeepTheirNames() throws Exception {
		// Each entry holds the display name, the phone and the message text.
		String[][] patients = { { "王芳", WANG, "头痛三天" }, { "李伟", LI, "好多了" } };
		ChatHost.listen();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (String[] pt : patients) {
			PatientsTab.add(main, pt[1]);
		}
		wang = Servers.xmppLogin(app, WANG, "p");
		li = Servers.xmppLogin(app, LI, "p");
		XmppUtil.sendMessage(wang, "[text]:" + patients[0][2], me);
		XmppUtil.sendMessage(li, "[text]:" + patients[1][2], me);
		for (int i = 0; i < 500 && new SessionDao(app).queryAllSessions(me).size() < 2; i++) {
			Thread.sleep(20); // 主线程不走：两条广播都在名字查回之前排队
		}
		// An extra pause for any reply still in flight before the looper runs.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // 患者页签重读名单，再发一条不带消息的广播
		ListView list = (ListView) main.findViewById(R.id.lv_news);
		// Three items means the header plus two sessions; each session must have a stored name and
		// a row ending in the group label.
		Servers.until("two rows, each with its stored name", () -> list.getAdapter().getCount() == 3
				&& java.util.stream.IntStream.of(1, 2).allMatch(pos -> ((com.elrivia.yy.bean.Session) list.getAdapter().getItem(pos)).getFromName() != null
						&& ((TextView) list.getAdapter().getView(pos, null, list).findViewById(R.id.user_name)).getText().toString().endsWith("(我的患者) ")));
		java.util.Set<String> opened = new java.util.HashSet<>();
		for (int pos = 1; pos <= 2; pos++) {
			View row = list.getAdapter().getView(pos, null, list);
			String name = ((TextView) row.findViewById(R.id.user_name)).getText().toString();
			// The row order is not fixed, so each row's patient is chosen from the name it shows.
			String[] pt = name.startsWith("王芳") ? patients[0] : patients[1];
			opened.add(pt[0]);
			assertEquals(pt[0] + " (我的患者) ", name);
			assertEquals(pt[2], ((TextView) row.findViewById(R.id.content)).getText().toString());
			list.performItemClick(row, pos, pos);
			ChatActivity chat = next(main, ChatActivity.class);
			assertEquals(pt[0], ((TextView) chat.findViewById(R.id.chat_title)).getText().toString());
			Msg first = (Msg) ((ListView) chat.findViewById(R.id.chat_list)).getAdapter().getItem(0);
			assertEquals(pt[1], first.getFromUser());
			assertEquals(pt[2], first.getContent());
		}
		// Two distinct names prove the two rows opened two different chats.
		assertEquals(2, opened.size());
	}

	/** 一位患者紧接着发两条文字、另一位一张图片再一段语音：每行是这一位最新的一条，带年龄 */
	@Test
	@Config(qualifiers = "w360dp-h640dp") // 手机大小：两行都在屏上
	public void burstKeepsEachPatientsNewestMessageAndAge() throws Exception {
		String[][] patients = { { "王芳", WANG }, { "李伟", LI } };
		ChatHost.listen();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (String[] pt : patients) {
			PatientsTab.add(main, pt[1]);
		}
		wang = Servers.xmppLogin(app, WANG, "p");
		li = Servers.xmppLogin(app, LI, "p");
		XmppUtil.sendMessage(wang, "[text]:头痛", me);
		XmppUtil.sendMessage(li, "[image]:" + Servers.backendUrl() + "img/1.jpg", me);
		XmppUtil.sendMessage(wang, "[text]:头痛三天", me);
		// Each patient's second message is the newer one, so WANG's row should show the second
		// text and LI's row the voice.
		XmppUtil.sendMessage(li, "[voice]:" + Servers.backendUrl() + "img/2.amr卍3", me);
		ChatMsgDao msgs = new ChatMsgDao(app);
		// Up to 500 rounds of 20 ms, about 10 s, until all four messages are stored.
		for (int i = 0; i < 500 && msgs.queryMsg(WANG, me, 0).size() + msgs.queryMsg(LI, me, 0).size() < 4; i++) {
			Thread.sleep(20); // 主线程不走：四条广播都在患者详情查回之前排队
		}
		ListView list = (ListView) main.findViewById(R.id.lv_news);
		// Reads the rows actually drawn, skipping child 0, the header. The rows are sorted so
		// their order on screen doesn't matter, and an age counts only when visible.
		java.util.function.Supplier<String> rows = () -> { // 列表上画出的各行：名字、末条、年龄（显示时）
			java.util.List<String> shown = new java.util.ArrayList<>();
			for (int i = 1; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				TextView age = (TextView) row.findViewById(R.id.text_age);
				shown.add(((TextView) row.findViewById(R.id.user_name)).getText() + "|"
						+ ((TextView) row.findViewById(R.id.content)).getText() + "|"
						+ (age.getVisibility() == View.VISIBLE ? age.getText() : ""));
			}
			java.util.Collections.sort(shown);
			return String.join("\n", shown);
		};
		String expected = "李伟 (我的患者) |[语音]|52岁\n王芳 (我的患者) |头痛三天|32岁";
		// Up to 100 rounds, each advancing the looper 100 ms and sleeping 20 ms for background
		// replies, until the drawn rows match.
		for (int i = 0; i < 100 && !expected.equals(rows.get()); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		// After matching, a further pause and looper run check that no late reply changes the
		// rows.
		Thread.sleep(300); // 每条消息的患者详情都已查回
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(expected, rows.get());
		// Both messages from each patient are stored, even though each row shows only the newest.
		assertEquals(2, msgs.queryMsg(WANG, me, 0).size());
		assertEquals(2, msgs.queryMsg(LI, me, 0).size());
	}

	/** 搜索会话：按名字找到，点开聊天 */
	@Test
	public void searchOpensChat() throws Exception {
		received(LI, "好多了");
		com.elrivia.yy.bean.Session s = new com.elrivia.yy.bean.Session();
		s.setFrom(LI);
		s.setTo(me);
		s.setFromName("李伟");
		s.setNotReadCount("1");
		// The session is inserted directly with one unread message, so the search finds it without
		// any server traffic.
		new SessionDao(app).insertSession(s);
		SessionSearchActivity search = Robolectric.buildActivity(SessionSearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.search_key)).setText("李");
		search.findViewById(R.id.btn_search).performClick();
		ListView list = (ListView) search.findViewById(R.id.search_list);
		assertEquals(1, list.getAdapter().getCount());
		// Position 0: the search list has no header.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		ChatActivity chat = next(search, ChatActivity.class);
		assertEquals("李伟", ((TextView) chat.findViewById(R.id.chat_title)).getText().toString());
		assertEquals("好多了", ((Msg) ((ListView) chat.findViewById(R.id.chat_list)).getAdapter().getItem(0)).getContent());
		// Opening the chat from search clears the unread count too.
		assertEquals("0", new SessionDao(app).queryAllSessions(me).get(0).getNotReadCount());
	}

	private ChatActivity chatWithWang() {
		received(WANG, "头痛三天");
		return Robolectric.buildActivity(ChatActivity.class,
				new Intent(app, ChatActivity.class).putExtra("from", WANG).putExtra("fromName", "王芳")).setup().get();
	}

	/** 长按第一条消息，点「转发」：选人界面的启动 Intent */
	private static Intent relayPick(ChatActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		// Long-pressing the content of the first message row opens the message's option dialog.
		list.getAdapter().getView(0, null, list).findViewById(R.id.chatfrom_content).performLongClick();
		// Runs the posted work so the dialog exists before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.text_relay).performClick();
		// The relay option starts the picker for a result; its intent is returned so the picker
		// can be built from it.
		return shadowOf(chat).getNextStartedActivityForResult().intent;
	}

	/** 长按一条消息 → 转发 → 选两位患者 → 两人都收到 */
	@Test
	public void forwardToTwoPatients() throws Exception {
		String host = AppContext.xmppConnection.getServiceName();
		// Both patients are put in the roster group "我的患者", which the picker shows as group 0.
		AppContext.xmppConnection.getRoster().createEntry(WANG + "@" + host, "王芳", new String[] { "我的患者" });
		AppContext.xmppConnection.getRoster().createEntry(LI + "@" + host, "李伟", new String[] { "我的患者" });
		wang = Servers.xmppLogin(app, WANG, "p");
		li = Servers.xmppLogin(app, LI, "p");
		PacketCollector toWang = wang.createPacketCollector(new PacketTypeFilter(Message.class));
		PacketCollector toLi = li.createPacketCollector(new PacketTypeFilter(Message.class));
		ChatActivity chat = chatWithWang();
		Intent pick = relayPick(chat);
		ChatRelaySelectPacketActivity relay = Robolectric.buildActivity(ChatRelaySelectPacketActivity.class, pick).setup().get();
		// Gives the picker a second of main-looper time to load the roster.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ExpandableListView tree = (ExpandableListView) relay.findViewById(R.id.iphone_tree_view1);
		Servers.until("patients", () -> tree.getExpandableListAdapter() != null);
		tree.expandGroup(0);
		for (int i = 0; i < 2; i++) {
			((ViewGroup) tree.getExpandableListAdapter().getChildView(0, i, false, null, tree))
					.findViewById(R.id.constact_child_layout).performClick();
		}
		relay.findViewById(R.id.fasong).performClick();
		// Sending finishes the picker, and its result intent is left on the shadow.
		assertTrue(relay.isFinishing());
		// Robolectric doesn't route results back, so the picker's result is handed to the chat by
		// hand.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, shadowOf(relay).getResultIntent());
		assertEquals("[text]:头痛三天", ((Message) toWang.nextResult(5000)).getBody());
		assertEquals("[text]:头痛三天", ((Message) toLi.nextResult(5000)).getBody());
		// Forwarding creates a session for each of the two recipients.
		Servers.until("sessions", () -> new SessionDao(app).queryAllSessions(me).size() == 2);
		assertEquals(1, new ChatMsgDao(app).queryMsg(LI, me, 0).size());
	}

	/** 转发时搜索患者：点搜索结果即发给这一位 */
	@Test
	public void forwardToSearchedPatient() throws Exception {
		li = Servers.xmppLogin(app, LI, "p");
		PacketCollector toLi = li.createPacketCollector(new PacketTypeFilter(Message.class));
		Constact c = new Constact();
		c.setUid(LI);
		c.setUsername("李伟");
		c.setGroupName("我的患者");
		// The contact is stored only in the local ConstactDao, not in the server roster, and the
		// search reads that.
		new ConstactDao(app).insertConstact(c);
		ChatRelaySelectPacketActivity relay = Robolectric.buildActivity(ChatRelaySelectPacketActivity.class,
				relayPick(chatWithWang())).setup().get();
		// Tapping the search field opens ConstactSearchActivity instead of filtering in place.
		relay.findViewById(R.id.global_sreach_ed).performClick();
		ConstactSearchActivity search = next(relay, ConstactSearchActivity.class);
		((EditText) search.findViewById(R.id.search_key)).setText("李");
		search.findViewById(R.id.btn_search).performClick();
		ListView list = (ListView) search.findViewById(R.id.search_list);
		Servers.until("found", () -> list.getAdapter().getCount() == 1);
		// Clicking the result sends at once, with no send button step, and closes the search
		// screen.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("[text]:头痛三天", ((Message) toLi.nextResult(5000)).getBody());
		assertEquals(1, new ChatMsgDao(app).queryMsg(LI, me, 0).size());
		assertTrue(search.isFinishing());
	}

	/** 与聊天服务器断开时发送：提示发送失败，会话不更新 */
	@Test
	public void sendOfflineFails() throws Exception {
		// Disconnected before the chat opens, so the send has no live connection.
		AppContext.xmppConnection.disconnect();
		ChatActivity chat = chatWithWang();
		((EditText) chat.findViewById(R.id.chat_input)).setText("在吗");
		chat.findViewById(R.id.chat_send).performClick();
		Servers.until("toast", () -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
		// A failed send leaves no session row for WANG.
		assertFalse(new SessionDao(app).isContent(WANG, me));
	}

	/** 选一张图片：先上传，再发出 [image]:地址 */
	@Test
	public void sendImage() throws Exception {
		li = Servers.xmppLogin(app, LI, "p");
		PacketCollector inbox = li.createPacketCollector(new PacketTypeFilter(Message.class));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent(app, ChatActivity.class).putExtra("from", LI).putExtra("fromName", "李伟")).setup().get();
		chat.findViewById(R.id.chat_image).performClick();
		// The image button starts a picker for a result; its intent is needed to answer it.
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		File f = new File(app.getCacheDir(), "tongue.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A 40×30 PNG is written to the cache dir to stand as the picked photo.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The file comes back as the result's data Uri, as a picker would return it.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		Servers.until("sent", () -> new SessionDao(app).isContent(LI, me));
		String url = new ChatMsgDao(app).queryMsg(LI, me, 0).get(0).getContent();
		// The stored content is the uploaded file's URL under the backend's img/ path, not the
		// local file path.
		assertTrue(url, url.startsWith(Servers.backendUrl() + "img/"));
		// On the wire the same URL is sent with the "[image]:" prefix.
		assertEquals("[image]:" + url, ((Message) inbox.nextResult(5000)).getBody());
	}

	/** 长按会话 → 删除：从列表和 SessionDao 中消失 */
	@Test
	public void longPressDeletesConversation() throws Exception {
		com.elrivia.yy.bean.Session s = new com.elrivia.yy.bean.Session();
		s.setFrom(LI);
		s.setTo(me);
		s.setFromName("李伟");
		s.setNotReadCount("0");
		new SessionDao(app).insertSession(s);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.lv_news);
		// Two items: the header plus the one inserted session.
		Servers.until("session", () -> list.getAdapter().getCount() == 2);
		// The long-click listener is called directly with the session row at position 1.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 1);
		// The delete option is in the view with id text_copy.
		TextView delete = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_copy);
		assertEquals("删除", delete.getText().toString());
		delete.performClick();
		// Only the header is left, and the stored session is gone too.
		Servers.until("deleted", () -> list.getAdapter().getCount() == 1);
		assertTrue(new SessionDao(app).queryAllSessions(me).isEmpty());
	}
}
