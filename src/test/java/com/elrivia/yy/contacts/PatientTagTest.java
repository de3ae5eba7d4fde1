/*
 * Robolectric tests for the remark-tag screen. Each test opens the screen for a patient id, types
 * a tag, presses save and pumps the main looper until a toast appears. On success, the toast and
 * the finishing screen are checked, and the patient's name read back through the app must have the
 * tag appended after a comma. For an unknown id, the server's error text must be shown and the
 * screen must stay open.
 */
package com.elrivia.yy.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.elrivia.yy.R;
import com.elrivia.yy.Servers;
import com.elrivia.yy.activity.AddRemarksTagActivity;
import com.elrivia.yy.app.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Tagging a patient from the profile (AddRemarksTagActivity → patientLabel). */
@RunWith(RobolectricTestRunner.class)
public class PatientTagTest {
	private AppContext app;

	@Before
	public void signedIn() {
		app = (AppContext) RuntimeEnvironment.getApplication();
		Servers.useBackend(app);
		app.setProperty("user.tel", "13800000000");
	}

	private AddRemarksTagActivity save(String id, String tag) throws Exception {
		Intent intent = new Intent(app, AddRemarksTagActivity.class).putExtra("id", id).putExtra("name", "患者 (我的患者)");
		ActivityController<AddRemarksTagActivity> c = Robolectric.buildActivity(AddRemarksTagActivity.class, intent).setup();
		AddRemarksTagActivity a = c.get();
		((EditText) a.findViewById(R.id.addbiaoqian)).setText(tag);
		a.findViewById(R.id.baocun).performClick();
		// Polls up to 100 rounds of 50 ms (about five seconds), idling the main looper each round
		// so posted callbacks run. It stops as soon as any toast exists and returns the activity
		// whether or not one appeared.
		for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return a;
	}

	@Test
	public void tagShowsInTheName() throws Exception {
		AddRemarksTagActivity a = save("13700000002", "高血压");
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		assertEquals("李伟,高血压", app.getHandImgUrls(app, "13700000002").get(0).getName());
	}

	@Test
	public void unknownPatientShowsTheServerError() throws Exception {
		AddRemarksTagActivity a = save("19900000000", "x");
		assertEquals("0001没有该患者", ShadowToast.getTextOfLatestToast());
		assertTrue(!a.isFinishing());
	}
}
