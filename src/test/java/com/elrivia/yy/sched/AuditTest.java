package com.elrivia.yy.sched;

import android.widget.ListView;

import com.elrivia.yy.R;
import com.elrivia.yy.Servers;
import com.elrivia.yy.activity.AppointmentAuditActivity;
import com.elrivia.yy.activity.AppointmentPatientActivity;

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
		Servers.stub("stubAppointment", "user=" + tel + "&patientName=%E6%9D%8E%E5%9B%9B&dayOffset=0&apm=1");
		Servers.stub("stubAppointment", "user=" + tel + "&patientName=%E7%8E%8B%E4%BA%94&dayOffset=0&apm=2");
		AppointmentAuditActivity audit = Robolectric.setupActivity(AppointmentAuditActivity.class);
		ListView lv = audit.findViewById(R.id.appointment_List_view);
		await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.appointment_item_button_success).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		await(() -> lv.getAdapter().getCount() == 1);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.appointment_item_button_no).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		await(() -> lv.getAdapter().getCount() == 0);
		await(() -> text(audit, R.id.AppointmentAudit_peopleNum_0).contains("1"));
		click(audit, R.id.AppointmentAudit_ll_0);
		AppointmentPatientActivity day = next(audit, AppointmentPatientActivity.class);
		ListView pl = day.findViewById(R.id.appointment_patient_listview);
		await(() -> pl.getAdapter() != null && pl.getAdapter().getCount() == 1);
	}
}
