/*
 * Robolectric tests for the doctor's patient list, the patient edit screen and appointment
 * applications, each signing in a doctor through Steps first. One test walks a single patient
 * through add, edit and delete. Each edit screen's result is handed back to the list with
 * returnTo, then the test waits for the list to reload. Another test checks that a short phone
 * number is refused both on screen and in the stored data, and a third reads the state buttons of
 * seeded applications.
 */
package com.elrivia.yy.patients;

import static com.elrivia.yy.patients.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.elrivia.yy.R;
import com.elrivia.yy.activity.PatientApplySelectActivity;
import com.elrivia.yy.activity.PatientEditActivity;
import com.elrivia.yy.activity.PatientManageActivity;
import com.elrivia.yy.app.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My patients (add, edit, delete) and appointment applications. */
@RunWith(RobolectricTestRunner.class)
public class PatientsTest {
	private AppContext app;

	@Before
	public void setUp() {
		app = (AppContext) RuntimeEnvironment.getApplication();
	}

	@Test
	public void addEditAndDeleteAPatient() throws Exception {
		signedInDoctor(app);
		PatientManageActivity list = Robolectric.setupActivity(PatientManageActivity.class);
		ListView lv = list.findViewById(R.id.patient_manage_listview);
		// The list starts empty: the no-data view must be visible before adding.
		waitFor(() -> list.findViewById(R.id.patient_manage_no_data).getVisibility() == View.VISIBLE);

		list.findViewById(R.id.diagnosis_ap_setting_save).performClick();
		PatientEditActivity add = next(list, PatientEditActivity.class);
		type(add, R.id.patient_name, "赵敏");
		type(add, R.id.patient_tel, "13911112222");
		type(add, R.id.patient_lable_info, "失眠");
		// The label is saved before the patient, and the saved row later shows it in its label
		// field.
		add.findViewById(R.id.patient_lable_save).performClick();
		add.findViewById(R.id.patient_info_save).performClick();
		waitFor(add::isFinishing);
		returnTo(list, add);
		waitFor(() -> rows(lv) == 1);
		View row = row(lv, 0);
		assertEquals("赵敏", text(row, R.id.hzgl_name));
		assertEquals("13911112222", text(row, R.id.hzgl_phone));
		assertEquals("失眠", text(row, R.id.textview_id));

		row.findViewById(R.id.hzgl_info_edit).performClick();
		PatientEditActivity edit = next(list, PatientEditActivity.class);
		assertEquals("失眠", text(edit.getWindow().getDecorView(), R.id.patient_lable_1));
		type(edit, R.id.patient_tel, "13933334444");
		edit.findViewById(R.id.patient_info_save).performClick();
		waitFor(edit::isFinishing);
		returnTo(list, edit);
		// The row count is already 1 before the reload, so the wait also requires the new phone
		// number.
		waitFor(() -> rows(lv) == 1 && "13933334444".equals(text(row(lv, 0), R.id.hzgl_phone)));
		assertEquals("13933334444", text(row(lv, 0), R.id.hzgl_phone));

		row(lv, 0).findViewById(R.id.hzgl_info_edit).performClick();
		PatientEditActivity del = next(list, PatientEditActivity.class);
		// This button, followed by confirm(), deletes the patient, shows "删除成功" and finishes the
		// screen.
		del.findViewById(R.id.back_bjhz_addhz_button).performClick();
		confirm();
		waitFor(del::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		returnTo(list, del);
		waitFor(() -> rows(lv) == 0);
		assertEquals(View.VISIBLE, list.findViewById(R.id.patient_manage_no_data).getVisibility());
	}

	@Test
	public void aShortPhoneNumberIsRefused() throws Exception {
		signedInDoctor(app);
		PatientEditActivity add = Robolectric.buildActivity(PatientEditActivity.class,
				new android.content.Intent().putExtra("deletehz", "false")).setup().get();
		type(add, R.id.patient_name, "赵敏");
		// Ten digits, one short of the eleven used elsewhere, so the phone-number error must be
		// shown.
		type(add, R.id.patient_tel, "1391111222");
		add.findViewById(R.id.patient_info_save).performClick();
		// The condition is never true, so this call only gives the save time to run before the
		// checks that nothing was finished or stored.
		waitFor(() -> false);
		assertEquals("请填写正确的手机号！", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertTrue(app.getPatientList(app, "1").getList().isEmpty());
	}

	@Test
	public void appointmentApplicationsShowTheirState() throws Exception {
		Steps.signedInDoctor(app);
		// The phone property is set after signedInDoctor; with it, the list must load three
		// applications.
		app.setProperty("user.tel", "13800000000");
		PatientApplySelectActivity a = Robolectric.setupActivity(PatientApplySelectActivity.class);
		ListView lv = a.findViewById(R.id.patient_apply_listview);
		// Each of the three rows shows a different state button: first yjz_btn, second yjj_btn,
		// third djz_btn.
		waitFor(() -> rows(lv) == 3);
		View first = row(lv, 0);
		assertEquals("李华", text(first, R.id.patient_name_tv));
		assertEquals(View.VISIBLE, first.findViewById(R.id.yjz_btn).getVisibility());
		assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.yjj_btn).getVisibility());
		assertEquals(View.VISIBLE, row(lv, 2).findViewById(R.id.djz_btn).getVisibility());
	}
}
