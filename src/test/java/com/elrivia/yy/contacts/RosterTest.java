/*
 * Integration tests for patient groups in the doctor's chat roster. Before each test a new doctor
 * is created, the shared local contact table is cleared and the doctor logs in over XMPP to a
 * local server. Tests seed roster entries and matching local rows with put, then drive screens.
 * The screen steps use next() to build the activity an action started and tick() to click patients
 * in a selection tree, and Servers.until polls for asynchronous changes. Assertions read group
 * membership from the doctor's roster through in(), not from the UI. Every connection opened by
 * login is recorded and disconnected after the test.
 */
package com.elrivia.yy.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.Servers;
import com.elrivia.yy.activity.*;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.bean.Child;
import com.elrivia.yy.bean.Constact;
import com.elrivia.yy.db.ConstactDao;
import com.elrivia.yy.ui.PreferencesUtils;
import com.elrivia.yy.view.IphoneTreeView;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterGroup;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** 患者与分组：一位新医生登录在聊天服务器上，名单里放着种子中的患者 */
@RunWith(RobolectricTestRunner.class)
public class RosterTest {
	/**
	 * Seed patient ids. put builds a display name from the character after the first ten, so P2
	 * "13700000002" becomes "患者2".
	 */
	static final String P1 = "13900000002", P2 = "13700000002", P3 = "13700000003";
	AppContext app;
	String tel;
	Roster roster;
	/**
	 * Each connection opened by login, the doctor's and any patient's, so signOut can disconnect
	 * them all.
	 */
	List<XMPPConnection> conns = new ArrayList<XMPPConnection>();

	@Before
	public void signIn() throws Exception {
		app = (AppContext) RuntimeEnvironment.getApplication();
		Servers.useServers(app);
		tel = Servers.newDoctor(app);
		app.setProperty("user.tel", tel);
		PreferencesUtils.putSharePre(app, "username", tel);
		new ConstactDao(app).deleteConstactTable(); // 如前一位医生退出时（数据库在同一进程的各测试间共用）
		// The doctor's connection goes into the app's static field, which
		// newGroupWhileDisconnectedDropsTheLoading disconnects to cut the screens off. roster is
		// read from that same connection so in() sees what the screens change.
		AppContext.xmppConnection = login(tel);
		roster = AppContext.xmppConnection.getRoster();
	}

	@After
	public void signOut() {
		for (XMPPConnection c : conns) {
			c.disconnect();
		}
	}

	/**
	 * Connects to the local server without TLS, has the app request an SMS code for user, and logs
	 * in. The password is built from that code (read back by smsCode after sendSms) plus a "mac-"
	 * suffix. A nanoTime resource gives each login of the same user a distinct resource.
	 */
	XMPPConnection login(String user) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", Servers.xmppPort(), "yy.local");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection c = new XMPPConnection(config);
		c.connect();
		app.sendSms(app, user, "1");
		c.login(user, "(" + Servers.smsCode(user, "1") + ")mac-" + user, "t" + System.nanoTime());
		conns.add(c);
		return c;
	}

	/** 患者放进分组（如添加患者时），本地通讯录表也记下（如患者页签刷新时） */
	void put(String uid, String group) throws Exception {
		// createEntry only sends the request, so until waits for the roster to show the uid in the
		// group before the local row is written. The row stores only uid and group name.
		roster.createEntry(uid + "@yy.local", "患者" + uid.substring(10), new String[] { group });
		Servers.until(uid + " in " + group, () -> in(uid, group));
		Constact c = new Constact();
		c.setUid(uid);
		c.setGroupName(group);
		new ConstactDao(app).insertConstact(c);
	}

	/**
	 * Returns false when the group is absent, so a group that was emptied and dropped from the
	 * roster also reads as "not in".
	 */
	boolean in(String uid, String group) {
		RosterGroup g = roster.getGroup(group);
		return g != null && g.contains(uid + "@yy.local");
	}

	/**
	 * Takes the intent the activity last started and asserts it targets cls. It then builds that
	 * class from the same intent, so extras carry over. If nothing was started, the getComponent
	 * call throws NullPointerException.
	 */
	static <T extends Activity> T next(Activity a, Class<T> cls) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** 新建分组：填组名，点下一步，打开选人界面 */
	static SelectPacketActivity newGroup(String name) {
		AddPacketActivity add = Robolectric.buildActivity(AddPacketActivity.class).setup().get();
		((EditText) add.findViewById(R.id.zuming)).setText(name);
		add.findViewById(R.id.xiayibu).performClick();
		return next(add, SelectPacketActivity.class);
	}

	/** 选择界面：等名单载入后勾选 uid */
	static void tick(Activity a, String... uids) throws Exception {
		// Idles a simulated second so loading can start, then polls until the adapter has at least
		// one group. Each uid is matched against every child of every group, and its checkbox is
		// clicked in a freshly built child view, once per place it appears. With no uids the call
		// only waits for the list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		IphoneTreeView tree = (IphoneTreeView) a.findViewById(R.id.iphone_tree_view1);
		Servers.until("patients listed", () -> tree.getExpandableListAdapter() != null
				&& tree.getExpandableListAdapter().getGroupCount() > 0);
		ExpandableListAdapter ad = tree.getExpandableListAdapter();
		for (String uid : uids) {
			for (int g = 0; g < ad.getGroupCount(); g++) {
				for (int c = 0; c < ad.getChildrenCount(g); c++) {
					if (((Child) ad.getChild(g, c)).getUsername().equals(uid)) {
						ad.getChildView(g, c, false, null, tree).findViewById(R.id.listview_check_c).performClick();
					}
				}
			}
		}
	}

	/**
	 * Depth-first search of the view tree for any TextView whose whole text equals text;
	 * patientsTab uses it to find a group title with its count.
	 */
	static boolean shows(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Drains, without blocking, every message now queued in the collector into got and returns the
	 * running total, so repeated polls accumulate.
	 */
	static int receive(PacketCollector in, List<String> got) {
		for (Message m; (m = (Message) in.pollResult()) != null;) {
			got.add(m.getBody());
		}
		return got.size();
	}

	/** 患者页签：名单分组载入，标题显示患者数 */
	@Test
	public void browseGroups() throws Exception {
		put(P1, "我的患者");
		put(P2, "复诊");
		patientsTab();
		// put stored only uid and group, so a username here shows the patients tab filled the row
		// in while loading.
		assertEquals("王芳", new ConstactDao(app).queryTheOneConstact(P1).getUsername());
	}

	/**
	 * Opens the main screen, clicks the contacts tab, idles a second, then waits for a TextView
	 * reading "我的患者(2)". Every caller seeds exactly two patients, and this wait depends on that.
	 */
	MainActivity patientsTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_constacts).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View root = main.findViewById(android.R.id.content);
		Servers.until("title", () -> shows(root, "我的患者(2)"));
		return main;
	}

	/** 患者页签：点患者进聊天，点黑名单里的患者进资料 */
	@Test
	public void tapPatient() throws Exception {
		put(P1, "我的患者");
		put(P2, "黑名单");
		MainActivity main = patientsTab();
		IphoneTreeView tree = (IphoneTreeView) main.findViewById(R.id.iphone_tree_view);
		boolean chat = false, data = false;
		// Group order is not assumed. The first child of each of the two groups is clicked, and
		// the intent it starts decides which branch is checked, so both branches must be seen
		// once.
		for (int g = 0; g < 2; g++) {
			tree.expandGroup(g);
			// The flat position of child 0 only exists after expandGroup above has opened group g.
			tree.performItemClick(null, tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, 0)), 0);
			Intent i = shadowOf(main).getNextStartedActivity();
			if (MessagePersonDataActivity.class.getName().equals(i.getComponent().getClassName())) {
				assertEquals(P2, i.getStringExtra("id")); // 黑名单里的患者进资料
				assertTrue(i.getBooleanExtra("inBlack", false));
				data = true;
			} else {
				assertEquals(ChatActivity.class.getName(), i.getComponent().getClassName());
				assertEquals(P1, i.getStringExtra("from"));
				chat = true;
			}
		}
		assertTrue(chat && data);
	}

	/** 搜索已存的患者（患者页签载入时存下），点结果进聊天 */
	@Test
	public void searchContacts() throws Exception {
		put(P1, "我的患者");
		put(P2, "复诊");
		MainActivity main = patientsTab();
		main.findViewById(R.id.global_sreach_ed).performClick();
		ConstactSearchActivity s = next(main, ConstactSearchActivity.class);
		((EditText) s.findViewById(R.id.search_key)).setText("王");
		s.findViewById(R.id.btn_search).performClick();
		ListView list = (ListView) s.findViewById(R.id.search_list);
		// The key "王" must match exactly one stored patient; clicking that result must open chat
		// for P1 and finish the search screen.
		Servers.until("found", () -> list.getAdapter().getCount() == 1);
		shadowOf(list).performItemClick(0);
		assertEquals(P1, next(s, ChatActivity.class).getIntent().getStringExtra("from"));
		assertTrue(s.isFinishing());
	}

	/** 两个弹窗：分享名片（选择分享应用）、群发、分组管理 */
	@Test
	public void sharePopups() throws Exception {
		// Both popups are driven through the same view ids. Share opens a chooser wrapping
		// ACTION_SEND, the next item opens MassMessageActivity and the last PacketManageActivity,
		// and next consumes those intents in that order.
		for (Class<? extends Activity> cls : Arrays.asList(PacketPopDialogActivity.class, PopShareDialogActivity.class)) {
			Activity pop = Robolectric.buildActivity(cls).setup().get();
			pop.findViewById(R.id.pop_share_ll).performClick();
			// peek leaves the chooser intent queued, so getNextStartedActivity below still returns
			// it.
			Servers.until("share chooser", () -> shadowOf(pop).peekNextStartedActivity() != null);
			Intent share = shadowOf(pop).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, share.getAction());
			assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
			pop.findViewById(R.id.pop_stop_download_ll).performClick();
			next(pop, MassMessageActivity.class);
			pop.findViewById(R.id.pop_download_ll).performClick();
			next(pop, PacketManageActivity.class);
			assertTrue(pop.isFinishing());
		}
	}

	/** 添加患者：按手机号加入“我的患者” */
	@Test
	public void addPatient() throws Exception {
		AddFriendActivity a = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		((EditText) a.findViewById(R.id.search_key)).setText(P3);
		a.findViewById(R.id.tianjia).performClick();
		// The screen finishes first; the roster push that puts P3 in 我的患者 with a name from the
		// server is awaited separately.
		Servers.until("added", () -> a.isFinishing());
		assertEquals("邀请已发送", ShadowToast.getTextOfLatestToast());
		Servers.until("roster push", () -> in(P3, "我的患者"));
		assertEquals("赵敏", roster.getEntry(P3 + "@yy.local").getName());
	}

	/** 患者资料：加入黑名单再移出 */
	@Test
	public void blockThenUnblock() throws Exception {
		put(P1, "复诊");
		Intent i = new Intent(app, MessagePersonDataActivity.class).putExtra("id", P1).putExtra("inBlack", false);
		MessagePersonDataActivity a = Robolectric.buildActivity(MessagePersonDataActivity.class, i).setup().get();
		// The checks follow the click without polling, so the block must reach the roster before
		// performClick returns. The emptied 复诊 group disappears, and unblocking returns the
		// patient to 我的患者, not to 复诊.
		a.findViewById(R.id.swithchButton).performClick();
		assertTrue(in(P1, "黑名单"));
		assertNull(roster.getGroup("复诊"));
		assertEquals("黑名单", new ConstactDao(app).queryTheOneConstact(P1).getGroupName());
		a.findViewById(R.id.swithchButton).performClick();
		assertTrue(in(P1, "我的患者"));
		assertNull(roster.getGroup("黑名单"));
	}

	/** 更改分组：移到已有的另一组 */
	@Test
	public void transferToAnotherGroup() throws Exception {
		put(P1, "我的患者");
		put(P2, "复诊");
		TransferPacketActivity a = Robolectric.buildActivity(TransferPacketActivity.class,
				new Intent(app, TransferPacketActivity.class).putExtra("id", P1)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) a.findViewById(R.id.liebiao);
		// List items are plain group-name strings; the row equal to "复诊" is clicked.
		for (int p = 0; p < list.getCount(); p++) {
			if (list.getItemAtPosition(p).equals("复诊")) {
				shadowOf(list).performItemClick(p);
			}
		}
		// The move happens only after OK in the confirmation dialog; moving the sole member out of
		// 我的患者 removes that group.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertTrue(in(P1, "复诊"));
		assertNull(roster.getGroup("我的患者"));
		assertTrue(a.isFinishing());
	}

	/** 新建分组并选入两位患者 */
	@Test
	public void newGroupWithMembers() throws Exception {
		put(P1, "我的患者");
		put(P2, "我的患者");
		put(P3, "我的患者");
		// P3 is seeded but never ticked, to show unselected members stay where they were.
		SelectPacketActivity sel = newGroup("随访");
		tick(sel, P1, P2);
		sel.findViewById(R.id.fasong).performClick();
		assertTrue(in(P1, "随访") && in(P2, "随访") && in(P3, "我的患者"));
		assertTrue(!in(P1, "我的患者") && !in(P2, "我的患者"));
		assertEquals(Activity.RESULT_OK, shadowOf(sel).getResultCode());
	}

	/** 聊天未连上时新建分组：选人界面不一直转着加载框 */
	@Test
	public void newGroupWhileDisconnectedDropsTheLoading() throws Exception {
		// With the shared connection down, the selection screen's loading dialog must not be left
		// showing. Select-all on an empty list must not throw.
		AppContext.xmppConnection.disconnect();
		SelectPacketActivity sel = newGroup("随访");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		sel.findViewById(R.id.listview_check_all).performClick(); // 全选 with nobody listed
	}

	/** 全选后去掉一位（新建分组与批量移动）：移走的正是名单上打勾的 */
	@Test
	public void selectAllThenLeaveOneOut() throws Exception {
		put(P1, "我的患者");
		put(P2, "我的患者");
		put(P3, "复诊");
		SelectPacketActivity sel = newGroup("随访");
		// With no uids, tick only waits for the list. Select-all then ticks everyone, and the tick
		// of P3 that follows clicks P3 a second time, leaving it out.
		tick(sel);
		sel.findViewById(R.id.listview_check_all).performClick();
		tick(sel, P3);
		sel.findViewById(R.id.fasong).performClick();
		assertTrue(in(P1, "随访") && in(P2, "随访") && in(P3, "复诊"));

		PacketManageActivity m = Robolectric.buildActivity(PacketManageActivity.class).setup().get();
		m.findViewById(R.id.move_text).performClick();
		PacketItemSelectActivity move = next(m, PacketItemSelectActivity.class);
		tick(move);
		move.findViewById(R.id.listview_check_all).performClick();
		tick(move, P1);
		move.findViewById(R.id.fasong).performClick();
		ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Picks the dialog item by its text "复诊"; indexOf gives -1 if that group is not offered.
		d.clickOnItem(Arrays.asList(d.getItems()).indexOf("复诊"));
		// After select-all, P1 was clicked again and left out, so P2 and P3 went to 复诊 (P3 was
		// already there) and P1 stays in 随访.
		assertTrue(in(P1, "随访") && in(P2, "复诊") && in(P3, "复诊"));
	}

	/** 分组管理：批量移动 */
	@Test
	public void batchMove() throws Exception {
		put(P1, "我的患者");
		put(P2, "我的患者");
		put(P3, "复诊");
		PacketManageActivity m = Robolectric.buildActivity(PacketManageActivity.class).setup().get();
		m.findViewById(R.id.move_text).performClick();
		PacketItemSelectActivity sel = next(m, PacketItemSelectActivity.class);
		tick(sel, P1);
		sel.findViewById(R.id.fasong).performClick();
		ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		for (int k = 0; k < d.getItems().length; k++) {
			if (d.getItems()[k].equals("复诊")) {
				d.clickOnItem(k);
			}
		}
		assertTrue(in(P1, "复诊") && in(P3, "复诊") && in(P2, "我的患者") && !in(P1, "我的患者"));
		// Only P1 was ticked, so only P1 leaves 我的患者 and P2 stays. The selection screen's result
		// code is pinned at 22.
		assertEquals(22, shadowOf(sel).getResultCode());
	}

	/** 分组改名：成员都到新名下 */
	@Test
	public void renameGroup() throws Exception {
		put(P1, "复诊");
		put(P2, "复诊");
		ChangeGroupNameActivity a = Robolectric.buildActivity(ChangeGroupNameActivity.class,
				new Intent(app, ChangeGroupNameActivity.class).putExtra("oldGroupName", "复诊")).setup().get();
		((EditText) a.findViewById(R.id.genggai)).setText("随访");
		a.findViewById(R.id.baocun).performClick();
		assertEquals("更改成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(in(P1, "随访") && in(P2, "随访"));
		assertNull(roster.getGroup("复诊"));
	}

	@Test
	public void backWithADraftAsksAndStays() throws Exception {
		// A full back press (down then up) with draft text must raise the "是否放弃群发？" dialog and
		// keep the screen open.
		AppendMessageActivity append = Robolectric.buildActivity(AppendMessageActivity.class).setup().get();
		((EditText) append.findViewById(R.id.select_content)).setText("明天停诊");
		append.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		append.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("是否放弃群发？",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_title)).getText().toString());
		assertFalse(append.isFinishing());
	}

	/** 群发：选两位患者，文字和一张图片到达两人的客户端，群发列表多一行 */
	@Test
	public void massMessage() throws Exception {
		put(P1, "我的患者");
		put(P2, "复诊");
		// Each patient logs in on its own connection, and the Message collectors exist before
		// anything is sent, so no message arrives unseen.
		PacketCollector in1 = login(P1).createPacketCollector(new PacketTypeFilter(Message.class));
		PacketCollector in2 = login(P2).createPacketCollector(new PacketTypeFilter(Message.class));
		MassMessageActivity mass = Robolectric.buildActivity(MassMessageActivity.class).setup().get();
		mass.findViewById(R.id.xinjianqunfa).performClick();
		AppendMessageActivity append = next(mass, AppendMessageActivity.class);
		// Sending before choosing recipients only shows the "请选择患者！" toast.
		append.findViewById(R.id.select_fasong).performClick();
		assertEquals("请选择患者！", ShadowToast.getTextOfLatestToast());
		append.findViewById(R.id.select_in_et).performClick();
		SelectPacketPatientActivity sel = next(append, SelectPacketPatientActivity.class);
		tick(sel, P1, P2);
		sel.findViewById(R.id.fasong).performClick();
		// The selection screen was built on its own, so its result code and intent are handed to
		// append by hand; the same is done for the mass list below.
		shadowOf(append).receiveResult(new Intent(append, SelectPacketPatientActivity.class),
				shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
		((EditText) append.findViewById(R.id.select_content)).setText("明天停诊");
		File photo = new File(app.getCacheDir(), "notice.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A 40x30 JPEG written to the cache stands as the photo the picker returns.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		append.findViewById(R.id.upload_doctor_image_button).performClick();
		// Item 0 of the picker dialog starts an activity for a result. Its intent is answered with
		// RESULT_OK and the file's URI, and one thumbnail appears once the upload completes.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(append).receiveResult(shadowOf(append).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		ViewGroup photos = (ViewGroup) append.findViewById(R.id.upload_doctor_image_view);
		Servers.until("photo uploaded", () -> photos.getChildCount() == 1);
		append.findViewById(R.id.select_fasong).performClick();
		List<String> got1 = new ArrayList<String>(), got2 = new ArrayList<String>();
		// The non-short-circuit & drains both collectors on every poll. Each patient must get
		// exactly two messages, one image and one text.
		Servers.until("both received", () -> receive(in1, got1) == 2 & receive(in2, got2) == 2);
		// Sorting puts "[image]..." before "[text]..." ('i' sorts before 't'), so the indices
		// below hold whatever the arrival order.
		Collections.sort(got1);
		// Only the "[image]:http" prefix is checked, since the uploaded URL varies.
		assertEquals("[image]:http", got1.get(0).substring(0, 12));
		assertEquals("[text]:明天停诊", got1.get(1));
		Collections.sort(got2);
		assertEquals(got1, got2);
		shadowOf(mass).receiveResult(new Intent(mass, AppendMessageActivity.class),
				shadowOf(append).getResultCode(), shadowOf(append).getResultIntent());
		ListView list = (ListView) mass.findViewById(R.id.liebiao);
		assertEquals(1, list.getAdapter().getCount());
		// 再发一条：同样的收件人
		list.getAdapter().getView(0, null, list).findViewById(R.id.zaifayitiao).performClick();
		AppendMessageActivity again = next(mass, AppendMessageActivity.class);
		((EditText) again.findViewById(R.id.select_content)).setText("后天出诊");
		again.findViewById(R.id.select_fasong).performClick();
		// Cleared so receive counts from zero, and each patient must get exactly the one resent
		// text.
		got1.clear();
		got2.clear();
		Servers.until("resent", () -> receive(in1, got1) == 1 & receive(in2, got2) == 1);
		assertEquals("[text]:后天出诊", got1.get(0));
		assertEquals("[text]:后天出诊", got2.get(0));
	}
}
