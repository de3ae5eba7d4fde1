package com.elrivia.yy.rx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.elrivia.yy.R;
import com.elrivia.yy.Servers;
import com.elrivia.yy.activity.PrescriptionDetailActivity;
import com.elrivia.yy.activity.PrescriptionModeActivity;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.ui.PreferencesUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in state and the pharmacopoeia sync as the app does them, waits and dialogs. */
final class Rx {
	static final String TEL = "13800000000";

	static AppContext signIn() throws Exception {
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		Servers.useBackend(app);
		app.setProperty("user.tel", TEL);
		PreferencesUtils.putStringSp(app, "areaCode", "41010500");
		PreferencesUtils.putStringSp(app, "CityName", "河南省-郑州市-金水区");
		return app;
	}

	/** Signs the doctor in as the app does at launch; MsfService's MedicineTask fills the local pharmacopoeia. */
	static void syncMedicines(AppContext app) throws Exception {
		Servers.signIn(app, TEL);
	}

	/** Runs the main looper until cond holds (worker threads reply over HTTP); at most 10 s. */
	static void waitFor(BooleanSupplier cond) throws InterruptedException {
		Servers.until("the screen", cond);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static String dialogText() {
		android.widget.TextView t = (android.widget.TextView) dialog().findViewById(R.id.alert_title);
		return t == null ? "" : t.getText().toString();
	}

	static void dialogOk() {
		dialog().getWindow().findViewById(R.id.ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void dialogNo() {
		dialog().getWindow().findViewById(R.id.no).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The BACK key as the device sends it: down, then up. */
	static void back(Activity a) {
		a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the tick as the user sees it: the unticked box alone is shown until the tap shows the ticked one. */
	static void tick(Activity a) {
		View box = a.findViewById(R.id.agreen_img), ticked = a.findViewById(R.id.agreen_img_ok);
		assertTrue(box.isShown() && !ticked.isShown());
		click(a, R.id.agreen_img);
		assertTrue(ticked.isShown());
	}

	/** 选择模板 on an advice screen: the newest template is picked and handed back to it. */
	static void pickTemplate(Activity pd) throws Exception {
		click(pd, R.id.select_prescription_mode);
		ShadowActivity.IntentForResult pick = shadowOf(pd).getNextStartedActivityForResult();
		Activity pm = Robolectric.buildActivity(PrescriptionModeActivity.class, pick.intent).setup().get();
		ListView lv = (ListView) pm.findViewById(R.id.prescription_mode_lv);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1);
		lv.performItemClick(null, 0, 0);
		waitFor(pm::isFinishing);
		shadowOf(pd).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(pm).getResultIntent());
	}

	/** One advice entry: drug chip, 付数 3, save; the result comes back under "prescriptions". */
	static Intent entry(Intent start, String drug, String dose) throws Exception {
		Activity pd = Robolectric.buildActivity(PrescriptionDetailActivity.class, start).setup().get();
		type(pd, R.id.medical_name_autotext, drug);
		type(pd, R.id.medical_dose_et, dose);
		click(pd, R.id.add_btn);
		type(pd, R.id.prescription_num_et, "3");
		click(pd, R.id.save_btn);
		waitFor(pd::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(pd).getResultCode());
		return shadowOf(pd).getResultIntent();
	}

	static void type(Activity a, int id, String text) {
		((android.widget.TextView) a.findViewById(id)).setText(text);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
