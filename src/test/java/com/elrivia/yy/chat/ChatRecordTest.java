/*
 * Tests the chat record screen, which pages stored messages one day at a time. store writes a
 * received text message from the peer to ME straight into ChatMsgDao, with no chat server
 * involved. open sets the "username" preference to ME and starts ChatRecordActivity with the peer
 * in the "uid" extra.
 */
package com.elrivia.yy.chat;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.activity.ChatRecordActivity;
import com.elrivia.yy.bean.Msg;
import com.elrivia.yy.db.ChatMsgDao;
import com.elrivia.yy.ui.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 按天查看聊天记录 */
@RunWith(RobolectricTestRunner.class)
public class ChatRecordTest {
	/**
	 * The local user: messages are stored as sent to this phone, and open signs in as it.
	 */
	static final String ME = "13800000000";

	private ChatRecordActivity open(String peer) {
		PreferencesUtils.putSharePre(RuntimeEnvironment.getApplication(), "username", ME);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatRecordActivity.class).putExtra("uid", peer);
		return Robolectric.buildActivity(ChatRecordActivity.class, intent).setup().get();
	}

	private static void store(String peer, String date, String text) {
		Msg m = new Msg();
		m.setFromUser(peer);
		m.setToUser(ME);
		m.setType("msg_type_text");
		m.setContent(text);
		m.setDate(date);
		new ChatMsgDao(RuntimeEnvironment.getApplication()).insert(m);
	}

	@Test
	public void lastDayThenFirstDay() {
		String peer = "15000000021";
		store(peer, "2024-03-01 10:00", "第一天");
		store(peer, "2024-03-05 09:00", "最后一天");
		store(peer, "2024-03-05 09:10", "最后一天 2");
		ChatRecordActivity a = open(peer);
		ListView list = (ListView) a.findViewById(R.id.liebiao);
		// The screen opens on the latest stored day, which holds two messages.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("2024-03-05", ((TextView) a.findViewById(R.id.shijian)).getText().toString());
		// shouye jumps back to the earliest day, whose single message is the first stored.
		a.findViewById(R.id.shouye).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("第一天", ((Msg) list.getAdapter().getItem(0)).getContent());
	}

	/** 没有聊天记录时翻页不崩溃 */
	@Test
	public void noHistory() {
		ChatRecordActivity a = open("15000000022");
		a.findViewById(R.id.shangyiye).performClick();
		assertEquals(0, ((ListView) a.findViewById(R.id.liebiao)).getAdapter().getCount());
	}
}
