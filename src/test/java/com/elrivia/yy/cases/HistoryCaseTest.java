/*
 * Exercises a patient's case history screen and the note and photo editors that add records to it,
 * all against the test servers. setUp creates a new doctor account and writes its phone to the
 * "user.tel" property and the "username" preference. It then logs that phone into chat and adds
 * the patient on the patients tab, so the screens accept the patient's id. Tests add records
 * either directly through AppContext or by saving on an edit screen. They then open
 * HistoryCaseActivity with the patient's phone in the "id" extra and read its rows through the
 * adapter behind the list's header wrapper.
 */
package com.elrivia.yy.cases;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elrivia.yy.PatientsTab;
import com.elrivia.yy.R;
import com.elrivia.yy.Servers;
import com.elrivia.yy.activity.EditPhotoCaseActivity;
import com.elrivia.yy.activity.EditTextCaseActivity;
import com.elrivia.yy.activity.HistoryCaseActivity;
import com.elrivia.yy.activity.MainActivity;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.PrescriptionDetailEntity;
import com.elrivia.yy.ui.PreferencesUtils;
import com.elrivia.yy.uistview.ImagePreviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The patient file: HistoryCase, and notes/photos added to it as ChatActivity's "add to case" starts them. */
@RunWith(RobolectricTestRunner.class)
public class HistoryCaseTest {
	/**
	 * Set in setUp to the Robolectric application, cast to AppContext so tests can call its
	 * property and record-saving methods.
	 */
	private AppContext app;
	/** The patient's phone: its chat user name, the id the case screens get (赵敏's account). */
	private String patient = "13700000003";

	/** A fresh doctor, signed in on the chat server, with one patient added on the 患者 tab. */
	@Before
	public void setUp() throws Exception {
		app = (AppContext) RuntimeEnvironment.getApplication();
		// Runs first: newDoctor and xmppLogin, called next, both take this same app.
		Servers.useServers(app);
		String tel = Servers.newDoctor(app);
		app.setProperty("user.tel", tel);
		PreferencesUtils.putSharePre(app, "username", tel);
		// The connection goes into the static AppContext.xmppConnection, which every screen in the
		// test shares and tearDown closes.
		AppContext.xmppConnection = Servers.xmppLogin(app, tel, "app");
		// A MainActivity is built only to host PatientsTab.add; without this step the patient
		// would be in the same position as the unknown phone in
		// noteForSomeoneNotThisDoctorsPatientShowsTheServersError.
		PatientsTab.add(Robolectric.buildActivity(MainActivity.class).setup().get(), patient);
	}

	@After
	public void tearDown() {
		AppContext.xmppConnection.disconnect();
	}

	/**
	 * The list carries header views, so its adapter is a HeaderViewListAdapter; unwrapping it
	 * gives record positions starting at 0, with no header offset.
	 */
	private static Adapter records(Activity history) {
		return ((HeaderViewListAdapter) ((ListView) history.findViewById(R.id.case_listview)).getAdapter())
				.getWrappedAdapter();
	}

	/**
	 * Builds the row anew, with a null convertView, from the unwrapped adapter, so row 0 is the
	 * first record and not the header.
	 */
	private static String text(Activity history, int row, int id) {
		View v = records(history).getView(row, null, (ViewGroup) history.findViewById(R.id.case_listview));
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Saves on the edit screen, answers 是 in the dialog and opens the history it starts. */
	private Activity saveAndView(Activity edit) throws Exception {
		edit.findViewById(R.id.save_btn).performClick();
		// Waits until the latest dialog actually has its ok button, not merely until some dialog
		// exists.
		Servers.until("saved dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		// Answering the dialog starts the history screen; its intent must carry the same patient
		// phone as "id".
		Intent next = shadowOf(edit).getNextStartedActivity();
		assertEquals(patient, next.getStringExtra("id"));
		// Robolectric records started intents without launching them, so the history screen is
		// built by hand from the captured intent.
		Activity history = Robolectric.buildActivity(HistoryCaseActivity.class, next).setup().get();
		Servers.until("records", () -> records(history).getCount() > 0);
		return history;
	}

	@Test
	public void historyShowsThePatientAndPagesItsRecords() throws Exception {
		// Eleven records, one more than the first page's ten, so exactly one record is left for
		// page 2.
		for (int i = 1; i <= 11; i++) {
			app.savePrescriptiondata(app, "记录" + i, patient, "", "0", "1", "");
		}
		Activity h = Robolectric.buildActivity(HistoryCaseActivity.class,
				new Intent().putExtra("id", patient)).setup().get();
		Servers.until("header and page 1", () -> records(h).getCount() == 10
				&& ((TextView) h.findViewById(R.id.name_sex_age_tv)).getText().toString().contains("赵敏"));
		// Rows come newest first: the last saved, 记录11, is at row 0.
		assertEquals("记录11", text(h, 0, R.id.record_resultDesc));
		// the list stops at its end: the next page loads
		ListView lv = h.findViewById(R.id.case_listview);
		// No real scrolling happens under Robolectric, so the screen's scroll listener is read
		// from AbsListView's private mOnScrollListener field and driven by hand.
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		AbsListView.OnScrollListener l = (AbsListView.OnScrollListener) f.get(lv);
		// first visible 0, 12 visible of 12 total: the last item is on screen, which is the list's
		// end.
		l.onScroll(lv, 0, 12, 12);
		l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Page 2 holds the single oldest record, so the count goes from 10 to 11 and 记录1 lands at
		// index 10.
		Servers.until("page 2", () -> records(h).getCount() == 11);
		assertEquals("记录1", text(h, 10, R.id.record_resultDesc));
	}

	/** Writes an advice of n entries, each 2付 with the given drugs, and files it as a 诊断结果 record. */
	private void advice(String desc, int n, String drugs) throws Exception {
		// Each entry has drugNum "2", which the history row shows as "2付".
		String entry = "{\"drugNum\":\"2\",\"mode\":\"煎汤\",\"isSure\":\"1\",\"drugDetailList\":" + drugs + "}";
		StringBuilder ids = new StringBuilder();
		// For n = 2 this yields "[entry,entry]"; n = 1 yields "[entry]".
		String list = "[" + String.join(",", Collections.nCopies(n, entry)) + "]";
		for (PrescriptionDetailEntity e : app.writePrescription(app, list).getList()) {
			// Joins the returned detail ids with commas and no leading comma, for example "a" then
			// "a,b".
			ids.append(ids.length() == 0 ? "" : ",").append(e.getDetailId());
		}
		app.savePrescriptiondata(app, desc, patient, ids.toString(), "0", "3", "");
	}

	private Activity history() throws Exception {
		// Unlike saveAndView, opens the history directly with the patient's id and waits for at
		// least one row.
		Activity h = Robolectric.buildActivity(HistoryCaseActivity.class, new Intent().putExtra("id", patient)).setup().get();
		Servers.until("records", () -> records(h).getCount() > 0);
		return h;
	}

	@Test
	public void adviceWithoutDrugsShowsItsDosesAndAnEmptyDrugLine() throws Exception {
		advice("待补药味", 1, "[]");
		Activity h = history();
		// An advice record's description shows in record_resultDesc2, not in record_resultDesc as
		// plain notes do.
		assertEquals("待补药味", text(h, 0, R.id.record_resultDesc2));
		assertEquals("2付", text(h, 0, R.id.prescription_num));
		// An empty drug list gives an empty prescription line while the dose count still shows.
		assertEquals("", text(h, 0, R.id.prescription_content));
	}

	@Test
	public void aRowReusedForAShorterAdviceHidesTheOtherPrescriptions() throws Exception {
		advice("两方", 2, "[{\"drugName\":\"当归\",\"dose\":\"10\",\"unit\":\"g\"}]");
		advice("一方", 1, "[{\"drugName\":\"黄芪\",\"dose\":\"15\",\"unit\":\"g\"}]");
		Activity h = history();
		ViewGroup lv = h.findViewById(R.id.case_listview);
		// Row 1, the older advice with two prescriptions, is built first and handed back as the
		// convertView for row 0. This forces row 0, which has a single prescription, to rebind a
		// view that had a second prescription showing.
		View row = records(h).getView(0, records(h).getView(1, null, lv), lv);
		// Drug name, dose and unit are joined with no separators: 黄芪 + 15 + g.
		assertEquals("黄芪15g", ((TextView) row.findViewById(R.id.prescription_content)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.prescription_two).getVisibility());
	}

	@Test
	public void chatTextAddedToTheCaseShowsInTheHistory() throws Exception {
		Activity edit = Robolectric.buildActivity(EditTextCaseActivity.class,
				new Intent().putExtra("id", patient).putExtra("msg_text", "舌苔白腻，大便溏")).setup().get();
		Activity h = saveAndView(edit);
		assertEquals("舌苔白腻，大便溏", text(h, 0, R.id.record_resultDesc));
		assertEquals("病情记录", text(h, 0, R.id.record_type));
	}

	@Test
	public void chatPhotoAddedAsMedicationPhotoShowsInTheHistory() throws Exception {
		String url = Servers.backendUrl() + "img/1.jpg";
		ActivityController<EditPhotoCaseActivity> c = Robolectric.buildActivity(EditPhotoCaseActivity.class,
				new Intent().putExtra("id", patient).putExtra("msg_url", url)).setup();
		Activity edit = c.get();
		((Spinner) edit.findViewById(R.id.case_spinner)).setSelection(1);
		// Runs the posted selection callbacks before the text is typed.
		shadowOf(Looper.getMainLooper()).idle();
		((TextView) edit.findViewById(R.id.edit_case_et)).setText("上次的药方");
		// a look at the photo's preview and back keeps the screen and what was typed
		edit.findViewById(R.id.case_photo).performClick();
		// Tapping the photo opens a preview whose first URL is the chat photo's.
		assertEquals(url, shadowOf(edit).getNextStartedActivity().getStringArrayExtra(ImagePreviewActivity.EXTRA_URLS)[0]);
		// Walks the editor through leaving for the preview and coming back; it must neither finish
		// nor lose what was typed.
		c.pause().stop().restart().start().resume();
		assertFalse(edit.isFinishing());
		Activity h = saveAndView(edit);
		// Only a completed save finishes the editor.
		assertTrue(edit.isFinishing());
		assertEquals("用药图片", text(h, 0, R.id.record_type));
		View row = records(h).getView(0, null, (ViewGroup) h.findViewById(R.id.case_listview));
		// The row's image container holds one view, one per attached photo.
		assertEquals(1, ((ViewGroup) row.findViewById(R.id.progressnotes_imgs)).getChildCount());
	}

	@Test
	public void noteForSomeoneNotThisDoctorsPatientShowsTheServersError() throws Exception {
		Activity edit = Robolectric.buildActivity(EditTextCaseActivity.class,
				new Intent().putExtra("id", "15999999999").putExtra("msg_text", "咳嗽")).setup().get();
		edit.findViewById(R.id.save_btn).performClick();
		Servers.until("toast", () -> "没有该患者".equals(ShadowToast.getTextOfLatestToast()));
		// After the server's refusal the editor stays open and no history screen is started.
		assertFalse(edit.isFinishing());
		assertTrue(shadowOf(edit).getNextStartedActivity() == null);
	}
}
