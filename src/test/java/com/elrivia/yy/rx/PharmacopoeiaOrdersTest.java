/*
 * Tests two things. The first is the pharmacopoeia tab against the synced local drug table: the
 * full list, the letter bar, pinyin search and the detail screen. The second is the order life
 * cycle for a freshly registered doctor: a saved advice with a fee shows as unpaid, and after a
 * stubbed payment as paid and as wallet income. setUp signs in and syncs before each test and
 * signOut clears that afterwards; the order test also signs out mid-test to switch to the new
 * doctor. orders and the text helpers read rows and fields from newly built screens.
 */
package com.elrivia.yy.rx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivia.yy.PatientsTab;
import com.elrivia.yy.R;
import com.elrivia.yy.activity.MainActivity;
import com.elrivia.yy.activity.MedicineDetailsActivity;
import com.elrivia.yy.activity.MyWalletActivity;
import com.elrivia.yy.activity.PrescriptionOrderActivity;
import com.elrivia.yy.activity.WritePrescriptionActivity;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.ui.PreferencesUtils;

import org.junit.Before;
import com.elrivia.yy.Servers;
import org.robolectric.RuntimeEnvironment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pharmacopoeia tab from the synced local table, drug details, and a new doctor's orders by state. */
@RunWith(RobolectricTestRunner.class)
public class PharmacopoeiaOrdersTest {
	@After
	public void signOut() {
		Servers.signOut((AppContext) RuntimeEnvironment.getApplication());
	}

	private AppContext app;

	@Before
	public void setUp() throws Exception {
		app = Rx.signIn();
		Rx.syncMedicines(app);
	}

	@Test
	public void listSearchBySpellAndDetails() throws Exception {
		MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
		Rx.click(host, R.id.main_tab_medicine);
		ListView all = (ListView) host.findViewById(R.id.medicine_lv);
		// Six drugs come from the synced table. The wait for at least three laid-out children
		// gives getChildAt(0) below a real row to read.
		Rx.waitFor(() -> all.isShown() && all.getAdapter() != null && all.getAdapter().getCount() == 6 && all.getChildCount() >= 3);
		assertEquals("人参（山参,园参）", ((TextView) all.getChildAt(0).findViewById(R.id.column_title)).getText().toString());
		// 字母条上点 H：列表移到第一味 H 开头的药（黄芪）
		View bar = host.findViewById(R.id.right_letter);
		// This y is the middle of the band at index 7 when the bar's height is split into 27 equal
		// bands; by the comment above, that band is H.
		float y = bar.getHeight() * 7.5f / 27;
		// Only ACTION_DOWN is sent, and the list's jump to position 2 is what the wait checks.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		Rx.waitFor(() -> all.getFirstVisiblePosition() == 2);
		assertEquals("H", ((TextView) host.findViewById(R.id.tv_mid_letter)).getText().toString());
		// Typing a pinyin spelling swaps the full list for the search list; exactly one drug
		// matches honghua.
		Rx.type(host, R.id.et_medicine_search, "honghua");
		ListView found = (ListView) host.findViewById(R.id.search_list);
		assertEquals(1, found.getAdapter().getCount());
		assertTrue(found.isShown() && !all.isShown());
		found.performItemClick(null, 0, 0);
		Intent open = shadowOf(host).getNextStartedActivity();
		Activity details = Robolectric.buildActivity(MedicineDetailsActivity.class, open).setup().get();
		TextView name = (TextView) details.findViewById(R.id.text_drugName);
		Rx.waitFor(() -> name.getText().toString().startsWith("红花"));
		// The secondary name arrives in the start intent's SecondName extra, while the function
		// text is read from the detail screen.
		assertEquals("草红花", open.getStringExtra("SecondName"));
		assertEquals("活血通经，散瘀止痛", ((TextView) details.findViewById(R.id.text_function)).getText().toString());
	}

	@Test
	public void fullListAfterASearchOpensTheTappedDrug() throws Exception {
		MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
		Rx.click(host, R.id.main_tab_medicine);
		ListView all = (ListView) host.findViewById(R.id.medicine_lv);
		Rx.waitFor(() -> all.isShown() && all.getAdapter() != null && all.getAdapter().getCount() == 6);
		Rx.type(host, R.id.et_medicine_search, "huang");
		ListView found = (ListView) host.findViewById(R.id.search_list);
		assertTrue(found.isShown() && !all.isShown());
		found.performItemClick(null, 0, 0);
		assertEquals("3", shadowOf(host).getNextStartedActivity().getStringExtra("detailId"));
		// Tapping position 5 in the restored full list must open detailId 6, so taps map to the
		// full list's items rather than to the earlier search results.
		Rx.type(host, R.id.et_medicine_search, "huangx"); // nothing matches: the full list is back
		assertTrue(all.isShown() && !found.isShown());
		all.performItemClick(null, 5, 5);
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals("6", open == null ? null : open.getStringExtra("detailId"));
		// Clearing the search keeps the full list, where row 0 opens detailId 1.
		Rx.type(host, R.id.et_medicine_search, "");
		all.performItemClick(null, 0, 0);
		assertEquals("1", shadowOf(host).getNextStartedActivity().getStringExtra("detailId"));
	}

	/** A new doctor's advice with a fee is an unpaid order; once the patient pays, a paid one and the wallet's income. */
	@Test
	public void adviceWithAFeeIsAnOrderUntilThePatientPays() throws Exception {
		// newDoctor registers a fresh account and returns its number. The test then signs out and
		// stores that number as the app's user and as the saved username, so later screens act as
		// the new doctor.
		String tel = Servers.newDoctor(app);
		Servers.signOut(app);
		app.setProperty("user.tel", tel);
		PreferencesUtils.putSharePre(app, "username", tel);
		// The new doctor's XMPP connection is stored in AppContext's static field.
		AppContext.xmppConnection = Servers.xmppLogin(app, tel, "app");
		// added on the 患者 tab by the number of 王芳's account: her name, sex and age
		PatientsTab.add(Robolectric.buildActivity(MainActivity.class).setup().get(), "13900000002");
		Activity wp = Robolectric.buildActivity(WritePrescriptionActivity.class,
				new Intent(app, WritePrescriptionActivity.class).putExtra("id", "13900000002")).setup().get();
		// patient_msg is read through the decor view, and the wait ends once the patient line is
		// filled.
		Rx.waitFor(() -> text(wp, R.id.patient_msg).startsWith("王芳   女  32岁"));
		Rx.click(wp, R.id.write_prescription_rl);
		ShadowActivity.IntentForResult next = shadowOf(wp).getNextStartedActivityForResult();
		shadowOf(wp).receiveResult(next.intent, Activity.RESULT_OK, Rx.entry(next.intent, "黄芪", "15"));
		Rx.type(wp, R.id.diagnosis_resul, "脾胃气虚");
		Rx.type(wp, R.id.prescription_price, "30");
		Rx.tick(wp);
		Rx.click(wp, R.id.save_btn);
		Rx.waitFor(wp::isFinishing);
		// The fee of 30 shows as 30.0 in the order row. The unpaid tab lists only this order, and
		// the paid tab is empty.
		assertEquals("王芳 30.0 未支付;", orders(R.id.need_pay_rl));
		assertEquals("", orders(R.id.paid_rl));
		// The stub call pays for this doctor and patient. The patient name is URL-encoded as UTF-8
		// for the query string.
		Servers.stub("payOrder", "user=" + tel + "&patientName=" + URLEncoder.encode("王芳", "UTF-8"));
		assertEquals("王芳 30.0 已支付;", orders(R.id.paid_rl));
		assertEquals("", orders(R.id.need_pay_rl));
		// After the one paid order of 30, the wallet shows both total and balance as 30.00元.
		MyWalletActivity wallet = Robolectric.setupActivity(MyWalletActivity.class);
		Rx.waitFor(() -> text(wallet, R.id.wallet_Total_tv).equals("30.00元"));
		assertEquals("30.00元", text(wallet, R.id.wallet_Balance_tv));
	}

	/** The rows that a tab of a new 处方订单 screen lists once loaded, each "name total state;". */
	private static String orders(int tab) throws Exception {
		// A new order screen is built on each call, so every read sees a fresh load.
		Activity poa = Robolectric.buildActivity(PrescriptionOrderActivity.class).setup().get();
		if (tab != R.id.paid_rl) { // the screen opens on 已支付
			Rx.click(poa, tab);
		}
		// The latest dialog is taken to be the tab's loading dialog, and the rows are read only
		// once it is hidden.
		Dialog loading = ShadowDialog.getLatestDialog();
		Rx.waitFor(() -> !loading.isShowing());
		ListView lv = (ListView) poa.findViewById(R.id.order_lv);
		StringBuilder rows = new StringBuilder();
		// Footer views come after the data rows, so subtracting their count leaves only data rows.
		// A tab with no rows gives an empty result.
		for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			rows.append(text(row, R.id.patientName)).append(' ').append(text(row, R.id.price)).append(' ')
					.append(text(row, R.id.state)).append(';');
		}
		return rows.toString();
	}

	private static String text(Activity a, int id) {
		// Searches from the decor view, so views outside the content layout are found too.
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
