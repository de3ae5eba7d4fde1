/*
 * Tests of today's diagnosis list around one accepted appointment stubbed for today. In turn, a
 * visit is confirmed and leads to the prescription upload, ignored so the list empties, or picked
 * up by a pull-down refresh. accepted creates the appointment and returns its id. patient waits
 * until the single group is expanded and renders its first child. confirm checks the dialog
 * question and presses ok. The first test also follows the message list into the chat page to
 * check the last-visit date.
 */
package com.elrivia.yy.sched;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.elrivia.yy.R;
import com.elrivia.yy.Servers;
import com.elrivia.yy.activity.ChatPagesActivity;
import com.elrivia.yy.activity.MessageActivity;
import com.elrivia.yy.activity.MyMessageActivity;
import com.elrivia.yy.activity.RecipeUploadingActivity;
import com.elrivia.yy.activity.TodayDiagnoseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TodayTest extends SchedTestBase {

	/** Today's accepted appointment of patient 李四 (familyId 2, the patient ChatPages asks about); returns its id. */
	private String accepted() throws Exception {
		String reply = Servers.stub("stubAppointment", "user=" + tel
				+ "&patientName=%E6%9D%8E%E5%9B%9B&tel=13600000001&familyId=2&dayOffset=0&apm=1&review=1");
		// The stub replies with JSON, and its appointmentId field is returned as a string, as
		// affirmDoctor takes it.
		return new com.google.gson.JsonParser().parse(reply).getAsJsonObject().get("appointmentId").getAsString();
	}

	private static View patient(TodayDiagnoseActivity t) throws Exception {
		ExpandableListView lv = t.findViewById(R.id.expandable_listview);
		// Ready only when there is exactly one group and it is expanded; getChildView then builds
		// child 0 straight from the adapter.
		await(() -> lv.getExpandableListAdapter().getGroupCount() == 1 && lv.isGroupExpanded(0));
		return lv.getExpandableListAdapter().getChildView(0, 0, true, null, lv);
	}

	private static void confirm(String question) {
		// Fails unless the latest dialog's title is exactly the expected question, then presses
		// ok.
		assertEquals(question, ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_title))
				.getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
	}

	@Test
	public void confirmingAVisitOpensThePrescriptionUploadForThatPatient() throws Exception {
		accepted();
		TodayDiagnoseActivity t = Robolectric.setupActivity(TodayDiagnoseActivity.class);
		View row = patient(t);
		assertEquals("李四", text(row, R.id.jrjz_jzr_name));
		// Before confirming, the row shows today_hzgl_state2; after the upload, today_hzgl_state1
		// is awaited instead.
		assertTrue(row.findViewById(R.id.today_hzgl_state2).getVisibility() == View.VISIBLE);
		row.findViewById(R.id.today_hzgl_qrjz).performClick();
		confirm("是否确认患者已来就诊？");
		// Waits until confirming has led to an activity started for a result.
		await(() -> shadowOf(t).peekNextStartedActivityForResult() != null);
		Intent up = shadowOf(t).peekNextStartedActivityForResult().intent;
		// patientId carries the familyId 2 given in the stub.
		assertEquals("2", up.getStringExtra("patientId"));
		RecipeUploadingActivity r = Robolectric.buildActivity(RecipeUploadingActivity.class, up).setup().get();
		// Id 0 makes text read the found view itself.
		assertEquals("李四", text(r.findViewById(R.id.recipe_uploading_jzr), 0));
		// the upload screen returns 1 when it saved: the list reloads and the visit shows as confirmed
		shadowOf(t).receiveResult(up, 1, null);
		await(() -> {
			try {
				return patient(t).findViewById(R.id.today_hzgl_state1).getVisibility() == View.VISIBLE;
			} catch (Exception e) {
				return false;
			}
		});
		// the patient's chat page tells the day of that visit
		MyMessageActivity messages = Robolectric.setupActivity(MyMessageActivity.class);
		((android.widget.ListView) messages.findViewById(R.id.my_message_lv)).performItemClick(null, 0, 0);
		// The toast count is taken before the chat page opens, so the last assert shows the page
		// added no toast.
		int toasts = ShadowToast.shownToastCount();
		ChatPagesActivity chat = next(messages, ChatPagesActivity.class);
		// Waits for the last-visit line to fill in, then expects today's date from
		// DateUtil.getCurrentDay inside it.
		await(() -> text(chat.findViewById(R.id.zuihoujiuzhenshijian), 0).startsWith("于"));
		assertEquals("于" + com.elrivia.yy.utils.DateUtil.getCurrentDay() + "进行最后就诊",
				text(chat.findViewById(R.id.zuihoujiuzhenshijian), 0));
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void ignoringRemovesItFromTodaysList() throws Exception {
		// The visit is confirmed on the server with the returned id before the screen opens.
		assertEquals("0000", app.affirmDoctor(app, accepted()).getCode());
		TodayDiagnoseActivity t = Robolectric.setupActivity(TodayDiagnoseActivity.class);
		patient(t).findViewById(R.id.today_hzgl_hl).performClick();
		confirm("是否忽略为此患者上传处方？");
		await(() -> t.findViewById(R.id.today_no_data).getVisibility() == View.VISIBLE);
		// The ignored visit is also gone from the server's morning list for today.
		assertEquals(0, app.todayAffirmDoctor(app, com.elrivia.yy.utils.DateUtil.getCurrentDay()).getAmList().size());
	}

	@Test
	public void pullDownShowsNewVisitsAndTheIconOpensMessages() throws Exception {
		TodayDiagnoseActivity t = Robolectric.setupActivity(TodayDiagnoseActivity.class);
		// The list starts empty, and the appointment is stubbed only afterwards, so only a refresh
		// can show it.
		await(() -> t.findViewById(R.id.today_no_data).getVisibility() == View.VISIBLE);
		accepted();
		View srl = t.findViewById(R.id.today_refresh_root);
		long now = SystemClock.uptimeMillis();
		// The finger goes down at y=10 on the refresh root, moves to 40 and 400, and lifts at 400,
		// all at x=100: a 390-pixel pull.
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 40},
				{MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
			srl.dispatchTouchEvent(MotionEvent.obtain(now, now, e[0], 100, e[1], 0));
		}
		assertEquals("李四", text(patient(t), R.id.jrjz_jzr_name));
		click(t, R.id.jrjz_mes);
		// The message icon must start the message screen.
		assertEquals(MessageActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
	}

	private static String text(View v, int id) {
		// Id 0 means v itself is the TextView, as for the upload and chat views.
		return ((android.widget.TextView) (id == 0 ? v : v.findViewById(id))).getText().toString();
	}
}
