/*
 * Covers medication templates from two sides. An entry saved with the tick and a name becomes a
 * template that a later entry screen can pick. Separately, the template list screen adds, edits
 * and deletes templates through the AddPrescription screen. Each test signs in and syncs before
 * building screens, and signOut clears the session after each one. row finds template rows by
 * title, and saveIn fills and saves the AddPrescription screen, then hands its result code back so
 * the list reloads.
 */
package com.elrivia.yy.rx;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.activity.AddPrescriptionActivity;
import com.elrivia.yy.activity.MyPrescriptionsActivity;
import com.elrivia.yy.activity.PrescriptionDetailActivity;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.PrescriptionDetailEntity;

import com.elrivia.yy.Servers;
import org.robolectric.RuntimeEnvironment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** An entry saved as a template is picked into a new entry; templates are added, edited and deleted from the list. */
@RunWith(RobolectricTestRunner.class)
public class TemplateTest {
	@After
	public void signOut() {
		Servers.signOut((AppContext) RuntimeEnvironment.getApplication());
	}


	private Intent detail(AppContext app) {
		// Builds a new add intent for patient p9 with the 添加 title, so the two screens in the
		// first test do not share one Intent.
		return new Intent(app, PrescriptionDetailActivity.class).putExtra("id", "p9").putExtra("sex", "男")
				.putExtra("isPregnant", "  ").putExtra("title", "添加用药建议");
	}

	@Test
	public void savedTemplateIsPickedIntoAnEntry() throws Exception {
		AppContext app = Rx.signIn();
		Rx.syncMedicines(app);
		Activity pd = Robolectric.buildActivity(PrescriptionDetailActivity.class, detail(app)).setup().get();
		Rx.type(pd, R.id.medical_name_autotext, "黄芪");
		Rx.type(pd, R.id.medical_dose_et, "15");
		Rx.click(pd, R.id.add_btn);
		Rx.type(pd, R.id.medical_name_autotext, "当归");
		Rx.type(pd, R.id.medical_dose_et, "9");
		Rx.click(pd, R.id.add_btn);
		Rx.type(pd, R.id.prescription_num_et, "5");
		// The tick before naming makes the save also store this entry as the template 补气养血.
		Rx.tick(pd);
		Rx.type(pd, R.id.prescription_name_et, "补气养血");
		Rx.click(pd, R.id.save_btn);
		Rx.waitFor(pd::isFinishing);

		Activity next = Robolectric.buildActivity(PrescriptionDetailActivity.class, detail(app)).setup().get();
		// pickTemplate picks row 0, so the two chips and 付数 5 saved above come back into the new
		// screen.
		Rx.pickTemplate(next);
		ViewGroup chips = (ViewGroup) next.findViewById(R.id.medical_container);
		assertEquals(2, chips.getChildCount());
		assertEquals("5", ((android.widget.TextView) next.findViewById(R.id.prescription_num_et)).getText().toString());

		Activity mp = Robolectric.buildActivity(MyPrescriptionsActivity.class).setup().get();
		ListView mine = (ListView) mp.findViewById(R.id.prescription_lv);
		Rx.waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getCount() > 1);
		// The last adapter position is the footer row.
		int footer = mine.getAdapter().getCount() - 1;
		// Drains any start intents queued so far, so the check below sees only what the footer
		// click starts.
		while (shadowOf(mp).getNextStartedActivity() != null) {
		}
		mine.performItemClick(null, footer, footer); // the footer row: nothing opens
		assertEquals(null, shadowOf(mp).getNextStartedActivity());
	}

	/** The content line of the template row titled name, or null when there is none. */
	private static String row(ListView lv, String name) {
		// Scans the wrapped data adapter, which leaves out header and footer views, and returns
		// the content of the first row whose title matches.
		ListAdapter a = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, lv);
			if (name.equals(((TextView) v.findViewById(R.id.prescription_title)).getText().toString())) {
				return ((TextView) v.findViewById(R.id.prescription_content)).getText().toString();
			}
		}
		return null;
	}

	/** 新增 / tap a row opens AddPrescription; its save comes back and the list reloads. */
	private void saveIn(Activity mp, ShadowActivity.IntentForResult open, String name, String drug, String dose)
			throws Exception {
		// The screen is built from the started intent, so it gets the add or edit title and any
		// template passed along with it.
		Activity ap = Robolectric.buildActivity(AddPrescriptionActivity.class, open.intent).setup().get();
		Rx.type(ap, R.id.prescription_name_et, name);
		Rx.type(ap, R.id.medical_name_et, drug);
		Rx.type(ap, R.id.medical_dose_et, dose);
		Rx.click(ap, R.id.add_btn);
		Rx.click(ap, R.id.save_btn);
		Rx.waitFor(ap::isFinishing);
		// Only the result code is handed back; the list then reloads by itself, and callers wait
		// for that.
		shadowOf(mp).receiveResult(open.intent, shadowOf(ap).getResultCode(), null);
	}

	@Test
	public void templateIsAddedEditedAndDeleted() throws Exception {
		AppContext app = Rx.signIn();
		Rx.syncMedicines(app);
		Activity mp = Robolectric.buildActivity(MyPrescriptionsActivity.class).setup().get();
		ListView lv = (ListView) mp.findViewById(R.id.prescription_lv);
		Rx.click(mp, R.id.save_text);
		ShadowActivity.IntentForResult add = shadowOf(mp).getNextStartedActivityForResult();
		assertEquals("新增用药模板", add.intent.getStringExtra("title"));
		saveIn(mp, add, "四君子", "人参", "9");
		// A template saved with 人参 at 9 shows its content as "人参9克".
		Rx.waitFor(() -> "人参9克".equals(row(lv, "四君子")));

		// Finds the new template's list position by entity name. getItemAtPosition works in list
		// positions, so this index can be passed to performItemClick.
		int at = 0;
		while (!"四君子".equals(((PrescriptionDetailEntity) lv.getItemAtPosition(at)).getName())) {
			at++;
		}
		lv.performItemClick(null, at, at);
		ShadowActivity.IntentForResult edit = shadowOf(mp).getNextStartedActivityForResult();
		assertEquals("修改用药模板", edit.intent.getStringExtra("title"));
		// The edit renames the template and adds 甘草 at 6, so the content lists both drugs and the
		// old title disappears.
		saveIn(mp, edit, "四君子汤", "甘草", "6");
		Rx.waitFor(() -> "人参9克,甘草6克".equals(row(lv, "四君子汤")));
		assertNull(row(lv, "四君子"));

		// Calls the long-click listener directly at the same position. Confirming the dialog
		// deletes the template, and the wait checks that its title is gone.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, at, at);
		Rx.dialogOk(); // 是
		Rx.waitFor(() -> row(lv, "四君子汤") == null);
	}
}
