package com.elrivia.yy.rx;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.elrivia.yy.R;
import com.elrivia.yy.Servers;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.db.MedicineDao;
import com.elrivia.yy.entity.MedicineInfoEntity;
import com.elrivia.yy.entity.MedicineListEntity;
import com.elrivia.yy.ui.PreferencesUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in state, the pharmacopoeia sync as MsfService.MedicineTask does it, waits and dialogs. */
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

	/** MedicineTask.doInBackground: getMedicineInfo, then insert or update by detail id. */
	static void syncMedicines(AppContext app) throws Exception {
		MedicineDao dao = new MedicineDao(app);
		if (!dao.searchAllMedicine("人参").isEmpty()) {
			return;
		}
		MedicineListEntity info = app.getMedicineInfo();
		for (MedicineInfoEntity m : info.getList()) {
			MedicineInfoEntity e = new MedicineInfoEntity();
			e.setDetailId(m.getDetailId());
			e.setDrugName(m.getDrugName());
			e.setSecondName(TextUtils.isEmpty(m.getSecondName()) ? "" : m.getSecondName().trim());
			e.setFristLeter(m.getFristLeter());
			e.setSpell(m.getSpell());
			e.setDisableDrug(m.getDisableDrug());
			e.setPregnantDisable(m.getPregnantDisable());
			e.setIsHavePoison(m.getIsHavePoison());
			e.setDecoctMin(m.getDecoctMin());
			e.setDecoctMax(m.getDecoctMax());
			e.setDecoctMethod(m.getDecoctMethod());
			e.setPillsMin(m.getPillsMin());
			e.setPillsMax(m.getPillsMax());
			e.setPillsNum(m.getPillsNum());
			e.setPillsMethod(m.getPillsMethod());
			if (!dao.isContent(e.getDetailId())) {
				dao.insertMedicine(e);
			} else {
				dao.updateMedicine(e);
			}
		}
	}

	/** Runs the main looper until cond holds (worker threads reply over HTTP); at most 10 s. */
	static void waitFor(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", cond.getAsBoolean());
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

	static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity a, int id, String text) {
		((android.widget.TextView) a.findViewById(id)).setText(text);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
