/*
 * Robolectric tests of the weekly visit-arrangement screens. A day list opens a half-day editor,
 * where the doctor picks morning or afternoon, a clinic and a patient count, and can stop or
 * resume that half-day. Accepted appointments must also appear on their day's patient list. Each
 * test starts from the doctor that SchedTestBase signs in and seeds addresses or appointments
 * through app or Servers.stub. It then drives the screens by clicks and reads the saved state back
 * through app.getDoctorList, where getList index 0 is the first day row and getAmpm index 1 is its
 * afternoon.
 */
package com.elrivia.yy.sched;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;

import com.elrivia.yy.R;
import com.elrivia.yy.Servers;
import com.elrivia.yy.activity.AddressActivity;
import com.elrivia.yy.activity.AppointmentPatientActivity;
import com.elrivia.yy.activity.DiagnosisAPSettingActivity;
import com.elrivia.yy.activity.DiagnosisDQSettingActivity;
import com.elrivia.yy.entity.ArrangeEntity;
import com.elrivia.yy.utils.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArrangeTest extends SchedTestBase {

	/**
	 * Waits for all seven day rows and for at least one laid-out child, since getChildAt(0) is
	 * null before layout. The visibility and height check makes sure row 0's afternoon cell is
	 * really on screen before clicking it. The editor is then built from the intent that click
	 * started.
	 */
	private DiagnosisAPSettingActivity openMondayPm(DiagnosisDQSettingActivity dq) throws Exception {
		ListView lv = dq.findViewById(R.id.diagnosis_dQ_setting_listview);
		await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 7 && lv.getChildCount() > 0);
		android.view.View pm = lv.getChildAt(0).findViewById(R.id.ll_pm);
		assertTrue(pm.isShown() && pm.getHeight() > 0);
		pm.performClick();
		return next(dq, DiagnosisAPSettingActivity.class);
	}

	@Test
	public void afternoonSavedWithItsOwnAddressAndCount() throws Exception {
		// Both addresses share one area code; the second saved one, 下午诊所, is the one that list
		// position 1 of the picker selects below.
		assertEquals("0000", app.saveVisitsAddress(app, "", "花园路 1 号", "上午诊所", "410105").getCode());
		assertEquals("0000", app.saveVisitsAddress(app, "", "经三路 2 号", "下午诊所", "410105").getCode());
		DiagnosisDQSettingActivity dq = Robolectric.setupActivity(DiagnosisDQSettingActivity.class);
		DiagnosisAPSettingActivity ap = openMondayPm(dq);
		// Each radio button is clicked in turn to check that they exclude each other; the
		// afternoon stays selected for the save.
		RadioButton amButton = ap.findViewById(R.id.diagnosis_ap_setting_am), pmButton = ap.findViewById(R.id.diagnosis_ap_setting_pm);
		amButton.performClick();
		assertTrue(amButton.isChecked() && !pmButton.isChecked());
		pmButton.performClick();
		assertTrue(pmButton.isChecked() && !amButton.isChecked());
		// Reads the activity's own addressList field by reflection, so both saved addresses are
		// loaded before the picker is opened.
		await(() -> ((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getField(ap, "addressList")).size() == 2); // the clinic list loads
		click(ap, R.id.diagnosis_area_name_rl);
		AddressActivity pick = next(ap, AddressActivity.class);
		ListView lv = pick.findViewById(R.id.receive_lv);
		assertEquals(2, lv.getAdapter().getCount());
		// The picker finishes with a result, but Robolectric does not deliver it by itself. The
		// request intent is paired with pick's result code and intent and handed back to ap.
		shadowOf(lv).performItemClick(1);
		shadowOf(ap).receiveResult(shadowOf(ap).getNextStartedActivityForResult().intent,
				shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertEquals("下午诊所", text(ap, R.id.diagnosis_area_name));
		click(ap, R.id.diagnosis_save); // 0 patients: refused, nothing saved
		// Sleeping and then idling the main looper lets any queued work that shows the toast run
		// before the latest toast is read.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入接诊人数", ShadowToast.getTextOfLatestToast());
		assertFalse(ap.isFinishing());
		// Two taps on plus raise the count from 0 to 2, the value checked after saving.
		click(ap, R.id.to_plus);
		click(ap, R.id.to_plus);
		click(ap, R.id.diagnosis_save);
		await(ap::isFinishing);
		// The first day's afternoon, getAmpm index 1.
		ArrangeEntity pm = app.getDoctorList(app, "1").getList().get(0).getAmpm().get(1);
		assertEquals("下午诊所", pm.getClinicName());
		assertEquals(2, pm.getPeopleNum());
		// reopening the afternoon keeps its address when only the count changes
		DiagnosisAPSettingActivity again = openMondayPm(Robolectric.setupActivity(DiagnosisDQSettingActivity.class));
		// One more tap takes the stored count from 2 to 3; the clinic is not touched, so its name
		// must survive this save.
		click(again, R.id.to_plus);
		click(again, R.id.diagnosis_save);
		await(again::isFinishing);
		pm = app.getDoctorList(app, "1").getList().get(0).getAmpm().get(1);
		assertEquals("下午诊所", pm.getClinicName());
		assertEquals(3, pm.getPeopleNum());
	}

	/**
	 * Ticking the stop box saves with no save button. The test waits for the afternoon's isStop to
	 * become 1, then 0 after a second tap. Exceptions inside each await count as not yet, so a
	 * failed read just keeps waiting.
	 */
	@Test
	public void stopAndResume() throws Exception {
		DiagnosisAPSettingActivity ap = openMondayPm(Robolectric.setupActivity(DiagnosisDQSettingActivity.class));
		CheckBox stop = ap.findViewById(R.id.diagnosis_area_select_t);
		stop.performClick();
		await(() -> {
			try {
				return app.getDoctorList(app, "1").getList().get(0).getAmpm().get(1).getIsStop() == 1;
			} catch (Exception e) {
				return false;
			}
		});
		stop.performClick();
		await(() -> {
			try {
				return app.getDoctorList(app, "1").getList().get(0).getAmpm().get(1).getIsStop() == 0;
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void acceptedAppointmentListedForItsDay() throws Exception {
		// Two appointments are stubbed for tomorrow (dayOffset=1), only the first with review=1,
		// and the list below must show exactly one row.
		Servers.stub("stubAppointment", "user=" + tel + "&patientName=%E6%9D%8E%E5%9B%9B&tel=13600000001&dayOffset=1&apm=2&review=1");
		Servers.stub("stubAppointment", "user=" + tel + "&patientName=%E7%8E%8B%E4%BA%94&dayOffset=1&apm=1");
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.add(java.util.Calendar.DAY_OF_MONTH, 1);
		// SeeDate is tomorrow as yyyy-MM-dd to match dayOffset=1. On a month's last day
		// Calendar.add rolls into the next month, so the date stays one day ahead.
		String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		AppointmentPatientActivity ap = Robolectric.buildActivity(AppointmentPatientActivity.class,
				new Intent().putExtra("SeeDate", day)).setup().get();
		ListView lv = ap.findViewById(R.id.appointment_patient_listview);
		await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		// getView renders row 0 straight from the adapter, so the check does not depend on the
		// list having been laid out.
		android.view.View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("李四", ((android.widget.TextView) row.findViewById(R.id.hzgl_name)).getText().toString());
	}
}
