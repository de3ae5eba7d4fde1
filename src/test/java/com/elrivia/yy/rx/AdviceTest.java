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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 用药建议: WritePrescription (as HistoryCase starts it) with PrescriptionDetail entries. */
@RunWith(RobolectricTestRunner.class)
public class AdviceTest {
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
	public void adviceWithOneEntryIsSaved() throws Exception {
		Intent start = new Intent(app, WritePrescriptionActivity.class).putExtra("id", "13900000002");
		Activity wp = Robolectric.buildActivity(WritePrescriptionActivity.class, start).setup().get();
		Rx.click(wp, R.id.write_prescription_rl);
		ShadowActivity.IntentForResult next = shadowOf(wp).getNextStartedActivityForResult();
		assertEquals("添加用药建议", next.intent.getStringExtra("title"));
		Intent result = Rx.entry(next.intent, "黄芪", "15");
		shadowOf(wp).receiveResult(next.intent, Activity.RESULT_OK, result);
		ListView list = (ListView) wp.findViewById(R.id.prescription_list);
		assertEquals(1, list.getAdapter().getCount());
		Rx.type(wp, R.id.diagnosis_resul, "脾胃气虚");
		Rx.type(wp, R.id.prescription_price, "30");
		Rx.tick(wp);
		Rx.click(wp, R.id.save_btn);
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
		Rx.waitFor(() -> Rx.dialog() != null && Rx.dialogText().contains("红花为孕妇禁用药"));
		Rx.dialogOk(); // 继续用此药
		Rx.waitFor(pd::isFinishing);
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
		PrescriptionDetailEntity e = ((PrescriptionListsEntity) Rx.entry(add, "人参", "6")
				.getSerializableExtra("prescriptions")).getList().get(0);
		Intent edit = new Intent(app, PrescriptionDetailActivity.class).putExtra("id", "p3").putExtra("sex", "女")
				.putExtra("isPregnant", "  ").putExtra("title", "修改用药建议").putExtra("prescription", e);
		Activity pd = Robolectric.buildActivity(PrescriptionDetailActivity.class, edit).setup().get();
		ViewGroup chips = (ViewGroup) pd.findViewById(R.id.medical_container);
		assertEquals(1, chips.getChildCount());
		assertTrue(((TextView) pd.findViewById(R.id.medical_mark_et)).getText().toString().contains("另煎兑服"));
		Rx.type(pd, R.id.medical_name_autotext, "附子");
		Rx.type(pd, R.id.medical_dose_et, "9");
		Rx.click(pd, R.id.add_btn);
		assertEquals(2, chips.getChildCount());
		Rx.click(pd, R.id.save_btn);
		Rx.waitFor(() -> Rx.dialog() != null && Rx.dialogText().contains("附子有大毒"));
		Rx.dialogOk();
		Rx.waitFor(pd::isFinishing);
		PrescriptionListsEntity saved = (PrescriptionListsEntity) shadowOf(pd).getResultIntent()
				.getSerializableExtra("prescriptions");
		assertEquals(e.getDetailId(), saved.getList().get(0).getDetailId());
	}
}
