/*
 * Follows one advice from a patient's history screen through the write screen and an entry screen
 * and back. It then checks that the history list's first data row shows the new diagnosis, 付数 and
 * drug with dose. Each screen is built from the intent the previous one started, and each result
 * is handed back with receiveResult, because Robolectric does not carry out those transitions
 * itself.
 */
package com.elrivia.yy.rx;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.activity.HistoryCaseActivity;
import com.elrivia.yy.activity.PrescriptionDetailActivity;
import com.elrivia.yy.activity.WritePrescriptionActivity;
import com.elrivia.yy.app.AppContext;

import com.elrivia.yy.Servers;
import org.robolectric.RuntimeEnvironment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Medication advice written from a patient's history shows there as a 诊断结果 row with its entry. */
@RunWith(RobolectricTestRunner.class)
public class HistoryAdviceTest {
	@After
	public void signOut() {
		Servers.signOut((AppContext) RuntimeEnvironment.getApplication());
	}

	@Test
	public void adviceWrittenFromTheHistoryShowsInIt() throws Exception {
		AppContext app = Rx.signIn();
		Rx.syncMedicines(app);
		String patient = "13700000003"; // 赵敏, a chat contact and a patient of the seed doctor
		Activity h = Robolectric.buildActivity(HistoryCaseActivity.class, new Intent().putExtra("id", patient))
				.setup().get();
		// save_text on the history screen opens the write screen for result, passing the patient's
		// number as "id".
		Rx.click(h, R.id.save_text);
		ShadowActivity.IntentForResult toWrite = shadowOf(h).getNextStartedActivityForResult();
		assertEquals(patient, toWrite.intent.getStringExtra("id"));
		Activity wp = Robolectric.buildActivity(WritePrescriptionActivity.class, toWrite.intent).setup().get();
		Rx.click(wp, R.id.write_prescription_rl);
		ShadowActivity.IntentForResult toEntry = shadowOf(wp).getNextStartedActivityForResult();
		Activity pd = Robolectric.buildActivity(PrescriptionDetailActivity.class, toEntry.intent).setup().get();
		Rx.type(pd, R.id.medical_name_autotext, "当归");
		Rx.type(pd, R.id.medical_dose_et, "10");
		Rx.click(pd, R.id.add_btn);
		Rx.type(pd, R.id.prescription_num_et, "5");
		Rx.click(pd, R.id.save_btn);
		Rx.waitFor(pd::isFinishing);
		// The entry screen's own result intent is passed back, so the write screen now holds the
		// 当归 entry.
		shadowOf(wp).receiveResult(toEntry.intent, Activity.RESULT_OK, shadowOf(pd).getResultIntent());
		Rx.type(wp, R.id.diagnosis_resul, "血虚萎黄");
		Rx.type(wp, R.id.prescription_price, "20");
		Rx.tick(wp);
		Rx.click(wp, R.id.save_btn);
		Rx.waitFor(wp::isFinishing);
		// Only the write screen's result code is handed back. The history list then refreshes by
		// itself, which the wait below observes.
		shadowOf(h).receiveResult(toWrite.intent, shadowOf(wp).getResultCode(), null);
		ListView lv = h.findViewById(R.id.case_listview);
		// getCount also counts header and footer views, so the wait checks the first data row's
		// diagnosis as well.
		Rx.waitFor(() -> lv.getCount() > 2 && "血虚萎黄".equals(text(lv, R.id.record_resultDesc2)));
		assertEquals("诊断结果", text(lv, R.id.record_type2));
		// 付数 5 is shown as "5付", and the 10 g dose of 当归 as "当归10g".
		assertEquals("5付", text(lv, R.id.prescription_num));
		assertEquals("当归10g", text(lv, R.id.prescription_content));
	}

	private static String text(ListView lv, int id) {
		// Takes position 0 of the adapter that the header adapter wraps, so the row read is the
		// first data row, never a header. Returns null when that row has no view with this id.
		View row = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(0, null, lv);
		TextView t = row.findViewById(id);
		return t == null ? null : t.getText().toString();
	}
}
