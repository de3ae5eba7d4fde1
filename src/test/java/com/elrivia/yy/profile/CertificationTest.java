/*
 * Walks a newly registered, not yet certified doctor through the certification form.
 * PersonalActivity's tv_skip opens DoctorAttestationActivity, two photos are uploaded by answering
 * the picker requests, and submitting leads to ApplyOkActivity and then the HomeActivity tabs. The
 * same test then signs in again through DynamicLoginActivity, reading the SMS code through
 * Servers, and sees the under-review dialog and label. It then approves the doctor with a stub and
 * signs in once more, expecting MsfService to start and the profile to be filled. signIn sets app
 * and tel before each test, and open, upload and signInAgain all use them.
 */
package com.elrivia.yy.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.Servers;
import com.elrivia.yy.activity.ApplyOkActivity;
import com.elrivia.yy.activity.DoctorAttestationActivity;
import com.elrivia.yy.activity.DynamicLoginActivity;
import com.elrivia.yy.activity.HomeActivity;
import com.elrivia.yy.activity.MyMessageActivity;
import com.elrivia.yy.activity.MyPatientActivity;
import com.elrivia.yy.activity.PersonalActivity;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.service.MsfService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Title certification from the personal centre of a doctor not yet certified, to the old tab home. */
@RunWith(RobolectricTestRunner.class)
public class CertificationTest {
	private AppContext app;
	/**
	 * Phone number of the doctor registered in signIn; signInAgain types it, and the approve stub
	 * names it.
	 */
	private String tel;

	@Before
	public void signIn() throws Exception {
		app = (AppContext) RuntimeEnvironment.getApplication();
		Servers.useBackend(app);
		tel = Servers.newDoctor(app);
		app.setProperty("user.tel", tel);
		app.setProperty("user.stat", "0003"); // as the sign-in sets it for state 3
	}

	/**
	 * Opens the form from the personal centre, then fills the four text fields and leaves the
	 * photos to each test; the tv_skip prompt asserted here is the one an uncertified doctor sees.
	 */
	private DoctorAttestationActivity open() {
		PersonalActivity p = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		TextView skip = p.findViewById(R.id.tv_skip);
		assertEquals("您的医生资格仍未认证，快去申请吧", skip.getText().toString());
		skip.performClick();
		DoctorAttestationActivity a = Robolectric.buildActivity(DoctorAttestationActivity.class,
				shadowOf(p).getNextStartedActivity()).setup().get();
		((TextView) a.findViewById(R.id.doctor_name)).setText("孙思邈");
		((TextView) a.findViewById(R.id.professional_title)).setText("主任医师");
		((TextView) a.findViewById(R.id.induction_hospital)).setText("洛阳市中医院");
		((TextView) a.findViewById(R.id.doctor_certificate_num)).setText("110410000123");
		return a;
	}

	/** Picks a photo from the album for the tapped button (request 22) and waits for its upload. */
	private void upload(Activity a, int button, int shown) throws Exception {
		// A new temp JPEG on each call, so the two uploads use separate files.
		File jpg = File.createTempFile("photo", ".jpg");
		try (FileOutputStream out = new FileOutputStream(jpg)) {
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		a.findViewById(button).performClick();
		// The cast is needed because getLatestDialog returns a plain Dialog; clickOnItem(0) on the
		// AlertDialog shadow picks the first item, which starts the picker for a result.
		shadowOf((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
		ViewGroup list = a.findViewById(shown);
		// One child in the shown view means this photo's upload completed and its thumbnail was
		// added.
		Servers.until("upload", () -> list.getChildCount() == 1);
	}

	@Test
	public void certificationReachesApplyOkThenTheTabHome() throws Exception {
		DoctorAttestationActivity a = open();
		upload(a, R.id.upload_doctor_image_button, R.id.upload_doctor_image_view);
		upload(a, R.id.upload_photoUrl_image_button, R.id.upload_photoUrl_image_view);
		a.findViewById(R.id.regist_btn).performClick();
		// A one-slot array lets the lambda keep the intent it polled, because
		// getNextStartedActivity removes the intent it returns and a later call would not see it
		// again.
		Intent[] next = new Intent[1];
		Servers.until("apply ok", () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		ApplyOkActivity ok = Robolectric.buildActivity(ApplyOkActivity.class, next[0]).setup().get();

		// back_index on the success screen starts HomeActivity; tab() then reads which activity
		// the current tab holds.
		ok.findViewById(R.id.back_index).performClick();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(ok).getNextStartedActivity())
				.setup().get();
		// The first tab holds MyMessageActivity; home_tab_jrjz switches to MyPatientActivity and
		// home_tab_wdgzs to PersonalActivity.
		assertEquals(MyMessageActivity.class.getName(), tab(home));
		home.findViewById(R.id.home_tab_jrjz).performClick();
		assertEquals(MyPatientActivity.class.getName(), tab(home));
		home.findViewById(R.id.home_tab_wdgzs).performClick();
		assertEquals(PersonalActivity.class.getName(), tab(home));

		// under review until approved: the next sign-in says so, and so does the personal centre
		signInAgain();
		// The condition needs both a dialog and an alert_title view inside it, so a dialog without
		// that view is not taken for the review notice.
		Servers.until("the review dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.alert_title) != null);
		assertEquals("您的资质正在审核中，审核通过后将会以短信形式告知！",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_title)).getText().toString());
		PersonalActivity centre = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		// The personal centre's tv_skip now shows the under-review text instead of the prompt
		// checked in open().
		assertEquals("医生认证审核中", ((TextView) centre.findViewById(R.id.tv_skip)).getText().toString());

		// The stub must answer ok; after this approval the next sign-in is expected to start
		// MsfService and the profile to show the submitted values.
		assertEquals("ok", Servers.stub("approve", "tel=" + tel));
		DynamicLoginActivity login = signInAgain();
		Servers.until("the chat sign-in", () -> shadowOf(login).peekNextStartedService() != null);
		assertEquals(MsfService.class.getName(), shadowOf(login).getNextStartedService().getComponent().getClassName());
		PersonalActivity profile = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		// The name, title and hospital are the values open() typed, so the submitted form has
		// reached the profile.
		Servers.until("the profile", () -> "孙思邈".equals(((TextView) profile.findViewById(R.id.p_name_tv)).getText().toString()));
		assertEquals("主任医师", ((TextView) profile.findViewById(R.id.p_title_tv)).getText().toString());
		assertEquals("洛阳市中医院", ((TextView) profile.findViewById(R.id.p_work_at_tv)).getText().toString());
	}

	/** The sign-in screen: phone, 获取验证码, the gateway's code, 登录. */
	private DynamicLoginActivity signInAgain() throws Exception {
		DynamicLoginActivity login = Robolectric.buildActivity(DynamicLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.user_tel)).setText(tel);
		login.findViewById(R.id.get_code_bt).performClick();
		String[] code = new String[1];
		// Servers.smsCode may throw, or return null before a code exists; both count as not yet,
		// and the array keeps the code read inside the condition.
		Servers.until("the SMS code", () -> {
			try {
				return (code[0] = Servers.smsCode(tel, "1")) != null;
			} catch (Exception e) {
				return false;
			}
		});
		((EditText) login.findViewById(R.id.verification_code)).setText(code[0]);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	/** The activity the current tab holds (Robolectric's TabHost keeps the tabs' intents without starting them). */
	private static String tab(HomeActivity home) {
		return shadowOf(shadowOf(home.getTabHost()).getCurrentTabSpec()).getContentAsIntent().getComponent()
				.getClassName();
	}

	@Test
	public void certificationWithoutPhotosIsRefused() throws Exception {
		DoctorAttestationActivity a = open();
		// Without upload() calls, regist_btn must be refused with the photo toast and must start
		// nothing.
		a.findViewById(R.id.regist_btn).performClick();
		assertEquals("请上传您的资质图片", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}
}
