/*
 * Tests the notice flow as the doctor whose number signIn sets. openLeaveMessage waits for
 * MessageActivity's list, clicks the rows of type 2 and builds MessageViewActivity from the intent
 * that the click started. One test checks through app.remindMesList that the notice is marked
 * read, replies through MessageReplyActivity and sees the reply in the thread with the reply
 * button hidden. The other test, signed in as another account, sends an empty reply and is
 * refused.
 */
package com.elrivia.yy.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.Servers;
import com.elrivia.yy.activity.MessageActivity;
import com.elrivia.yy.activity.MessageReplyActivity;
import com.elrivia.yy.activity.MessageViewActivity;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.MsgEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Notices: list → a leave-message (marked read) → reply → the reply shows in the thread. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {
	private AppContext app;

	@Before
	public void signIn() {
		app = (AppContext) RuntimeEnvironment.getApplication();
		Servers.useBackend(app);
		app.setProperty("user.tel", "13700000001");
	}

	private MessageViewActivity openLeaveMessage() throws Exception {
		MessageActivity list = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView lv = list.findViewById(R.id.message_listview_lv);
		// Waits for at least two notices before scanning, so the loop sees the loaded list rather
		// than an empty one.
		Servers.until("notices", () -> lv.getAdapter().getCount() >= 2);
		// Each type-2 row is built fresh with getView so its message_alert_ly can be clicked.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if ("2".equals(((MsgEntity) lv.getAdapter().getItem(i)).getType())) {
				lv.getAdapter().getView(i, null, lv).findViewById(R.id.message_alert_ly).performClick();
			}
		}
		Intent intent = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(MessageViewActivity.class, intent).setup().get();
	}

	/**
	 * Fetches notices directly and returns the status of the first one with that title, or null if
	 * none matches.
	 */
	private String status(String title) throws Exception {
		for (MsgEntity m : app.remindMesList(app).getList()) {
			if (m.getTitle().equals(title)) {
				return m.getStatus();
			}
		}
		return null;
	}

	@Test
	public void replyShowsInThreadAndNoticeIsRead() throws Exception {
		MessageViewActivity view = openLeaveMessage();
		TextView first = view.findViewById(R.id.message_view_content1);
		View replyButton = view.findViewById(R.id.message_view_hf_button);
		Servers.until("thread", () -> first.getText().toString().contains("王小明 给 李华 留言"));
		// status may throw while polling, which counts as not yet; the test expects status 1 once
		// the notice has been opened.
		Servers.until("marked read", () -> { try { return "1".equals(status("患者王小明给您留言")); } catch (Exception e) { return false; } });

		replyButton.performClick();
		Intent replyIntent = shadowOf(view).getNextStartedActivityForResult().intent;
		MessageReplyActivity reply = Robolectric.buildActivity(MessageReplyActivity.class, replyIntent).setup().get();
		((EditText) reply.findViewById(R.id.message_reply_content)).setText("不用停药，饭后服用即可。");
		reply.findViewById(R.id.message_reply_send).performClick();
		Servers.until("reply sent", reply::isFinishing);

		// The reply screen's own result is not read: RESULT_CANCELED with no data is delivered,
		// and the thread's second entry must still come to show the reply.
		shadowOf(view).receiveResult(replyIntent, Activity.RESULT_CANCELED, null);
		TextView second = view.findViewById(R.id.message_view_content2);
		Servers.until("reply in thread", () -> second.getText().toString().contains("李华 给 王小明 留言：\n   不用停药"));
		// Once a reply is in the thread, the reply button is hidden.
		assertEquals(View.GONE, replyButton.getVisibility());
	}

	@Test
	public void emptyReplyIsRefusedAndScreenStays() throws Exception {
		// Another account is signed in; a non-null tag on replyButton shows the thread has loaded
		// before the click.
		app.setProperty("user.tel", "13800000000");
		MessageViewActivity view = openLeaveMessage();
		View replyButton = view.findViewById(R.id.message_view_hf_button);
		Servers.until("thread", () -> replyButton.getTag() != null);
		replyButton.performClick();
		MessageReplyActivity reply = Robolectric.buildActivity(MessageReplyActivity.class,
				shadowOf(view).getNextStartedActivityForResult().intent).setup().get();
		// Sending with the content field untouched must raise the empty-content toast and keep the
		// screen open.
		reply.findViewById(R.id.message_reply_send).performClick();
		Servers.until("answer", () -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("回复内容不能为空"));
		assertFalse(reply.isFinishing());
	}
}
