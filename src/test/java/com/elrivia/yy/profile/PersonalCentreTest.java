/*
 * Checks two screens: the personal tab filled for an approved seeded doctor, whose menu buttons
 * start the patient-management and account-settings screens, and the department picker, which
 * drills from a first-level entry to its child and returns the chosen name. The first test points
 * the app at the backend and sets the user properties before the activity is built, so its setup
 * sees them. The second test needs no sign-in.
 */
package com.elrivia.yy.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.Servers;
import com.elrivia.yy.activity.AccountSettingActivity;
import com.elrivia.yy.activity.DepartmentSelectActivity;
import com.elrivia.yy.activity.PatientManageActivity;
import com.elrivia.yy.activity.PersonalActivity;
import com.elrivia.yy.app.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The 我的 tab of the old tab home (PersonalActivity) and the department picker on the raw database. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {

	/**
	 * Reads the current text of the view with this id, cast to TextView.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void approvedDoctorSeesHeaderAndMenuOpensScreens() throws Exception {
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		Servers.useBackend(app);
		app.setProperty("user.tel", "13700000001"); // seed doctor, approved
		// Both user properties are set before the activity is built.
		app.setProperty("user.stat", "0000");
		PersonalActivity p = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		// Waits, under the label "personal", until the name field holds the seeded doctor's name.
		// The other header fields are asserted only after that, once the loaded data has reached
		// the screen.
		Servers.until("personal", () -> text(p, R.id.p_name_tv).equals("李华"));
		assertEquals("副主任医师", text(p, R.id.p_title_tv));
		assertEquals("95%", text(p, R.id.p_praise_rate_tv));
		assertEquals("洛阳市中医院", text(p, R.id.p_work_at_tv));

		// Each click queues a start intent, and getNextStartedActivity takes the oldest one, so
		// the two assertions check the intents in click order.
		p.findViewById(R.id.personal_hzgl_button).performClick();
		assertEquals(PatientManageActivity.class.getName(),
				shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		p.findViewById(R.id.personal_zhsz_button).performClick();
		assertEquals(AccountSettingActivity.class.getName(),
				shadowOf(p).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Builds a fresh view for adapter position 0 and reads its region-name field, so it checks the
	 * adapter's current first item rather than a laid-out child.
	 */
	private static String row(ListView list) {
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.address_region_name)).getText()
				.toString();
	}

	@Test
	public void departmentPickerReturnsNameFromRawDatabase() {
		DepartmentSelectActivity d = Robolectric.buildActivity(DepartmentSelectActivity.class).setup().get();
		ListView list = d.findViewById(R.id.department_list);
		assertEquals("中医内科", row(list));
		shadowOf(list).performItemClick(0); // a first-level entry opens its children
		assertEquals("脾胃科", row(list));
		// Tapping a second-level entry ends the picker with RESULT_OK and the chosen name under
		// "dname".
		shadowOf(list).performItemClick(0);
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		assertEquals("脾胃科", shadowOf(d).getResultIntent().getStringExtra("dname"));
	}
}
