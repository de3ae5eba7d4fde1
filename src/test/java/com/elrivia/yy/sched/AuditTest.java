/*
 * Robolectric test of appointment review. Two requests for today are stubbed; the first is
 * accepted and the second refused from the audit list. The accepted one must then appear in
 * today's count, on that day's patient list, in the applications list with its state, and in the
 * patient-management count. rows and applied skip header and footer views, so positions start at
 * the first data row.
 */
package com.elrivia.yy.sched;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.Servers;
import com.elrivia.yy.activity.AppointmentAuditActivity;
import com.elrivia.yy.activity.AppointmentPatientActivity;
import com.elrivia.yy.activity.PatientApplySelectActivity;
import com.elrivia.yy.activity.PatientManageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AuditTest extends SchedTestBase {

	@Test
	public void acceptedRequestShowsAmongThatDaysPatients() throws Exception {
		// Both requests are for today (dayOffset=0), one with apm=1 and one with apm=2.
		Servers.stub("stubAppointment", "user=" + tel + "&patientName=%E6%9D%8E%E5%9B%9B&dayOffset=0&apm=1");
		Servers.stub("stubAppointment", "user=" + tel + "&patientName=%E7%8E%8B%E4%BA%94&dayOffset=0&apm=2");
		AppointmentAuditActivity audit = Robolectric.setupActivity(AppointmentAuditActivity.class);
		ListView lv = audit.findViewById(R.id.appointment_List_view);
		await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		// Accepting row 0 needs a confirm dialog; after ok, the handled request drops out and the
		// list goes from 2 rows to 1.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.appointment_item_button_success).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		await(() -> lv.getAdapter().getCount() == 1);
		// The remaining request is refused the same way, which leaves the list empty.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.appointment_item_button_no).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		await(() -> lv.getAdapter().getCount() == 0);
		// Today's tile (index 0) must count the one accepted request before it is opened.
		await(() -> text(audit, R.id.AppointmentAudit_peopleNum_0).contains("1"));
		click(audit, R.id.AppointmentAudit_ll_0);
		AppointmentPatientActivity day = next(audit, AppointmentPatientActivity.class);
		ListView pl = day.findViewById(R.id.appointment_patient_listview);
		await(() -> pl.getAdapter() != null && pl.getAdapter().getCount() == 1);
		// 预约申请 lists both once reviewed; 患者管理 counts 李四's
		PatientApplySelectActivity applied = Robolectric.setupActivity(PatientApplySelectActivity.class);
		ListView al = applied.findViewById(R.id.patient_apply_listview);
		await(() -> rows(al) == 2);
		assertEquals("李四 待就诊", applied(al, 0));
		assertEquals("王五 已拒绝", applied(al, 1));
		// Adds the accepted patient by name and the phone used in the stub, so patient management
		// has a row whose count can be read.
		app.updateOrAddPatient(app, "", "李四", "13600000001", "", "");
		PatientManageActivity patients = Robolectric.setupActivity(PatientManageActivity.class);
		ListView pm = patients.findViewById(R.id.patient_manage_listview);
		await(() -> rows(pm) == 1);
		// Reading at getHeaderViewsCount skips any header and reaches the first patient row.
		assertEquals("1", ((TextView) pm.getAdapter().getView(pm.getHeaderViewsCount(), null, pm)
				.findViewById(R.id.hzgl_num)).getText().toString());
	}

	private static int rows(ListView lv) {
		// Counts data rows only: an adapter count of 3 with one header and no footer gives 2; an
		// adapter not yet set counts as 0.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Row i of 预约申请: the patient and the state button shown. */
	private static String applied(ListView lv, int i) {
		View row = lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
		String shown = "";
		// Joins the text of whichever state buttons are visible, so a row normally yields one
		// label; with none visible the result ends in a bare space.
		for (int id : new int[] {R.id.djz_btn, R.id.yjj_btn, R.id.yjz_btn}) {
			if (row.findViewById(id).getVisibility() == View.VISIBLE) {
				shown += ((TextView) row.findViewById(id)).getText();
			}
		}
		return ((TextView) row.findViewById(R.id.patient_name_tv)).getText() + " " + shown;
	}
}
