/*
 * Drives the medication-advice flow: the list screen starts entry screens for result, and on an
 * entry screen drugs are added as chips, warnings are confirmed, edits are kept or dropped and
 * templates are picked. Before each test, setUp signs the test doctor in and syncs the local
 * pharmacopoeia, so every test starts from the same state. After each test, signOut undoes the
 * sign-in. Results move between screens by hand: the test reads the started intent, builds the
 * next activity from it, and feeds that activity's result intent back through receiveResult.
 */
package com.elrivia.yy.rx;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.activity.PrescriptionDetailActivity;
import com.elrivia.yy.activity.WritePrescriptionActivity;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.PrescriptionDetailEntity;
import com.elrivia.yy.entity.PrescriptionListsEntity;

import org.junit.Before;
import com.elrivia.yy.Servers;
import org.robolectric.RuntimeEnvironment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 用药建议: WritePrescription (as HistoryCase starts it) with PrescriptionDetail entries. */
@RunWith(RobolectricTestRunner.class)
public class AdviceTest {
	/**
	 * Runs after every test, failed ones included, so no test inherits the previous sign-in.
	 */
	@After
	public void signOut() {
		Servers.signOut((AppContext) RuntimeEnvironment.getApplication());
	}

	private AppContext app;

	@Before
	public void setUp() throws Exception {
		// syncMedicines needs the app returned by signIn, so the two run in this order.
		app = Rx.signIn();
		Rx.syncMedicines(app);
	}

	@Test
	public void adviceWithOneEntryIsSaved() throws Exception {
		// The "id" extra carries the patient's number, the same kind of value the history screen
		// passes.
		Intent start = new Intent(app, WritePrescriptionActivity.class).putExtra("id", "13900000002");
		Activity wp = Robolectric.buildActivity(WritePrescriptionActivity.class, start).setup().get();
		Rx.click(wp, R.id.write_prescription_rl);
		// The add tap starts the entry screen for result, titled as a new entry rather than an
		// edit.
		ShadowActivity.IntentForResult next = shadowOf(wp).getNextStartedActivityForResult();
		assertEquals("添加用药建议", next.intent.getStringExtra("title"));
		// Rx.entry builds the entry screen from this same intent, adds the drug with 付数 3 and
		// saves. Its result intent is then delivered as if the entry screen had returned.
		Intent result = Rx.entry(next.intent, "黄芪", "15");
		shadowOf(wp).receiveResult(next.intent, Activity.RESULT_OK, result);
		ListView list = (ListView) wp.findViewById(R.id.prescription_list);
		assertEquals(1, list.getAdapter().getCount());
		Rx.type(wp, R.id.diagnosis_resul, "脾胃气虚");
		Rx.type(wp, R.id.prescription_price, "30");
		// Rx.tick asserts that only the unticked box is shown, then taps it; the save follows.
		Rx.tick(wp);
		Rx.click(wp, R.id.save_btn);
		// The save finishes the screen only after the reply arrives, so waitFor keeps running the
		// main looper until isFinishing turns true.
		Rx.waitFor(wp::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(wp).getResultCode());
	}

	@Test
	public void pregnancyRuleWarnsAndContinueSaves() throws Exception {
		Intent start = new Intent(app, PrescriptionDetailActivity.class).putExtra("id", "p2").putExtra("sex", "女")
				.putExtra("isPregnant", "孕妇").putExtra("title", "添加用药建议");
		Activity pd = Robolectric.buildActivity(PrescriptionDetailActivity.class, start).setup().get();
		Rx.type(pd, R.id.medical_name_autotext, "红花");
		Rx.type(pd, R.id.medical_dose_et, "5");
		Rx.click(pd, R.id.add_btn);
		Rx.type(pd, R.id.prescription_num_et, "2");
		Rx.click(pd, R.id.save_btn);
		// The save does not finish the screen at once. A warning dialog comes first, so the wait
		// checks both that a dialog exists and that its title names the drug.
		Rx.waitFor(() -> Rx.dialog() != null && Rx.dialogText().contains("红花为孕妇禁用药"));
		Rx.dialogOk(); // 继续用此药
		Rx.waitFor(pd::isFinishing);
		// The result carries the whole entry list under "prescriptions". After the warning is
		// confirmed, the saved entry's isSure reads "1".
		PrescriptionListsEntity saved = (PrescriptionListsEntity) shadowOf(pd).getResultIntent()
				.getSerializableExtra("prescriptions");
		assertEquals("红花", saved.getList().get(0).getDrugDetailList().get(0).getDrugName());
		assertEquals("1", saved.getList().get(0).getIsSure());
	}

	/** Editing an entry whose drug has a preparation method; the confirm must clear the warning. */
	@Test
	public void editedEntryConfirmsAfterWarning() throws Exception {
		Intent add = new Intent(app, PrescriptionDetailActivity.class).putExtra("id", "p3").putExtra("sex", "女")
				.putExtra("isPregnant", "  ").putExtra("title", "添加用药建议");
		// An entry with 人参 is created first through Rx.entry, so the edit below starts from a
		// saved entry that has a detail id.
		PrescriptionDetailEntity e = ((PrescriptionListsEntity) Rx.entry(add, "人参", "6")
				.getSerializableExtra("prescriptions")).getList().get(0);
		// Reopening with the saved entity under "prescription" and the 修改 title fills the screen
		// with that entry's one chip and its remark.
		Intent edit = new Intent(app, PrescriptionDetailActivity.class).putExtra("id", "p3").putExtra("sex", "女")
				.putExtra("isPregnant", "  ").putExtra("title", "修改用药建议").putExtra("prescription", e);
		Activity pd = Robolectric.buildActivity(PrescriptionDetailActivity.class, edit).setup().get();
		ViewGroup chips = (ViewGroup) pd.findViewById(R.id.medical_container);
		assertEquals(1, chips.getChildCount());
		// The remark already holds 另煎兑服 for the existing drug before anything is typed.
		assertTrue(((TextView) pd.findViewById(R.id.medical_mark_et)).getText().toString().contains("另煎兑服"));
		Rx.type(pd, R.id.medical_name_autotext, "附子");
		Rx.type(pd, R.id.medical_dose_et, "9");
		Rx.click(pd, R.id.add_btn);
		assertEquals(2, chips.getChildCount());
		Rx.click(pd, R.id.save_btn);
		// Adding 附子 makes the save raise a toxicity warning. Confirming it must let the save
		// finish, which the next wait checks.
		Rx.waitFor(() -> Rx.dialog() != null && Rx.dialogText().contains("附子有大毒"));
		Rx.dialogOk();
		Rx.waitFor(pd::isFinishing);
		PrescriptionListsEntity saved = (PrescriptionListsEntity) shadowOf(pd).getResultIntent()
				.getSerializableExtra("prescriptions");
		// The saved entry keeps the original detail id, so this is the same entry edited, not a
		// new one.
		assertEquals(e.getDetailId(), saved.getList().get(0).getDetailId());
	}

	/** BACK on an edited entry asks first; 继续编辑 keeps the screen and the save sends the new 付数 and remark. */
	@Test
	public void editKeptAfterBackIsSaved() throws Exception {
		Intent add = new Intent(app, PrescriptionDetailActivity.class).putExtra("id", "p4").putExtra("sex", "男")
				.putExtra("isPregnant", "  ").putExtra("title", "添加用药建议");
		PrescriptionDetailEntity e = ((PrescriptionListsEntity) Rx.entry(add, "黄芪", "15")
				.getSerializableExtra("prescriptions")).getList().get(0);
		Intent edit = new Intent(app, PrescriptionDetailActivity.class).putExtra("id", "p4").putExtra("sex", "男")
				.putExtra("isPregnant", "  ").putExtra("title", "修改用药建议").putExtra("prescription", e);
		Activity pd = Robolectric.buildActivity(PrescriptionDetailActivity.class, edit).setup().get();
		// BACK on an opened entry shows a confirm dialog and leaves the screen open.
		Rx.back(pd);
		assertEquals("用药建议信息未提交，是否放弃？", Rx.dialogText());
		assertFalse(pd.isFinishing());
		Rx.dialogNo(); // 继续编辑
		// The 付数 and remark typed after staying are the values the save must send.
		Rx.type(pd, R.id.prescription_num_et, "5");
		Rx.type(pd, R.id.medical_mark_et, "饭后温服");
		Rx.click(pd, R.id.save_btn);
		Rx.waitFor(pd::isFinishing);
		PrescriptionDetailEntity saved = ((PrescriptionListsEntity) shadowOf(pd).getResultIntent()
				.getSerializableExtra("prescriptions")).getList().get(0);
		assertEquals(e.getDetailId(), saved.getDetailId());
		assertEquals("5", saved.getDrugNum());
		assertEquals("饭后温服", saved.getMark());
	}

	/** A template picked while editing, then BACK and 放弃: the entry is resent as it was, not as the template. */
	@Test
	public void templatePickedThenGivenUpKeepsTheEntry() throws Exception {
		Intent add = new Intent(app, PrescriptionDetailActivity.class).putExtra("id", "p6").putExtra("sex", "男")
				.putExtra("isPregnant", "  ").putExtra("title", "添加用药建议");
		// The template is created first: an entry with 当归, 付数 3 and the tick, saved under the name
		// 养血.
		Activity t = Robolectric.buildActivity(PrescriptionDetailActivity.class, add).setup().get();
		Rx.type(t, R.id.medical_name_autotext, "当归");
		Rx.type(t, R.id.medical_dose_et, "9");
		Rx.click(t, R.id.add_btn);
		Rx.type(t, R.id.prescription_num_et, "3");
		Rx.tick(t);
		Rx.type(t, R.id.prescription_name_et, "养血");
		Rx.click(t, R.id.save_btn); // also saved as the template 养血
		Rx.waitFor(t::isFinishing);
		// A separate 黄芪 entry is then made from the same add intent; this is the entry edited
		// below.
		PrescriptionDetailEntity e = ((PrescriptionListsEntity) Rx.entry(add, "黄芪", "15")
				.getSerializableExtra("prescriptions")).getList().get(0);
		Intent edit = new Intent(app, PrescriptionDetailActivity.class).putExtra("id", "p6").putExtra("sex", "男")
				.putExtra("isPregnant", "  ").putExtra("title", "修改用药建议").putExtra("prescription", e);
		Activity pd = Robolectric.buildActivity(PrescriptionDetailActivity.class, edit).setup().get();
		// pickTemplate chooses row 0 of the template list and hands it back to this screen,
		// replacing its contents with the template's.
		Rx.pickTemplate(pd);
		Rx.back(pd);
		Rx.dialogOk(); // 放弃
		Rx.waitFor(pd::isFinishing);
		PrescriptionDetailEntity sent = ((PrescriptionListsEntity) shadowOf(pd).getResultIntent()
				.getSerializableExtra("prescriptions")).getList().get(0);
		// Giving up after the pick must resend the entry as it was: the same detail id and its own
		// drug, not the template's 当归.
		assertEquals(e.getDetailId(), sent.getDetailId());
		assertEquals("黄芪", sent.getDrugDetailList().get(0).getDrugName());
	}

	/** An entry opened for editing and left without saving (its only drug deleted, then BACK) stays in the list. */
	@Test
	public void entryLeftWithoutSavingStaysListed() throws Exception {
		Intent start = new Intent(app, WritePrescriptionActivity.class).putExtra("id", "13900000002");
		Activity wp = Robolectric.buildActivity(WritePrescriptionActivity.class, start).setup().get();
		Rx.click(wp, R.id.write_prescription_rl);
		ShadowActivity.IntentForResult add = shadowOf(wp).getNextStartedActivityForResult();
		shadowOf(wp).receiveResult(add.intent, Activity.RESULT_OK, Rx.entry(add.intent, "黄芪", "15"));
		ListView list = (ListView) wp.findViewById(R.id.prescription_list);
		// Tapping row 0 opens that entry for editing with the 修改 title.
		list.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult open = shadowOf(wp).getNextStartedActivityForResult();
		assertEquals("修改用药建议", open.intent.getStringExtra("title"));
		// The entry screen is built from the intent the list screen started, so it receives the
		// entry exactly as the list passed it.
		Activity pd = Robolectric.buildActivity(PrescriptionDetailActivity.class, open.intent).setup().get();
		ViewGroup chips = (ViewGroup) pd.findViewById(R.id.medical_container);
		// Deleting the only chip asks for confirmation first. dialogOk confirms, leaving the entry
		// with no drugs.
		chips.getChildAt(0).findViewById(R.id.delete_img).performClick();
		Rx.dialogOk(); // 是否删除此药
		// BACK now finishes the screen at once with RESULT_CANCELED and shows no prompt.
		Rx.back(pd);
		assertTrue(pd.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pd).getResultCode());
		// The cancel is delivered with no data, and the list must keep the original entry and its
		// drug.
		shadowOf(wp).receiveResult(open.intent, Activity.RESULT_CANCELED, null);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("黄芪", ((PrescriptionDetailEntity) list.getItemAtPosition(0)).getDrugDetailList().get(0).getDrugName());
	}

	/** 保存 with a diagnosis and fee but no entry is sent as it is; the stand-in refuses it and the screen stays. */
	@Test
	public void saveWithoutEntriesIsRefused() throws Exception {
		Intent start = new Intent(app, WritePrescriptionActivity.class).putExtra("id", "13900000002");
		Activity wp = Robolectric.buildActivity(WritePrescriptionActivity.class, start).setup().get();
		// No entry is added before the save. The request is sent anyway, and the refusal comes
		// back as a toast naming the missing preDetailId parameter.
		Rx.type(wp, R.id.diagnosis_resul, "脾胃气虚");
		Rx.type(wp, R.id.prescription_price, "30");
		Rx.tick(wp);
		Rx.click(wp, R.id.save_btn);
		Rx.waitFor(() -> "缺少参数 preDetailId".equals(ShadowToast.getTextOfLatestToast()));
		// The refused save leaves the screen open.
		assertFalse(wp.isFinishing());
	}
}
