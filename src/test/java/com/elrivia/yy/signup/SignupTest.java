/*
 * Robolectric tests of registration by phone and SMS code, the identity form that follows, and the
 * first SMS sign-in after approval. register fills the registration screen and waits until the
 * code request has locked the phone field. It then types the invitation and code, optionally ticks
 * the agreement and taps register, leaving the outcome to the caller. pickPhoto writes a small
 * JPEG to a temporary file and returns it to the screen as the album result. The main test follows
 * one number through the user states the backend reports: "3" after registering, "2" after
 * submitting the form and "1" after approval.
 */
package com.elrivia.yy.signup;

import static com.elrivia.yy.signup.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.Servers;
import com.elrivia.yy.activity.AuthNameActivity;
import com.elrivia.yy.activity.CommitApplyActivity;
import com.elrivia.yy.activity.DynamicLoginActivity;
import com.elrivia.yy.activity.MainActivity;
import com.elrivia.yy.activity.RigesterActivity;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.service.MsfService;
import com.elrivia.yy.ui.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SignupTest {
	private AppContext app;

	@Before
	public void setUp() throws Exception {
		app = (AppContext) RuntimeEnvironment.getApplication();
		Servers.useServers(app);
		// Closes any chat connection left by an earlier test class, so the final sign-in starts
		// without one.
		closeChat(app);
	}

	@After
	public void tearDown() {
		closeChat(app);
	}

	/** Fills RigesterActivity, asks for the SMS code, types code (the gateway's when null) and taps 注册. */
	private Activity register(String tel, String invitation, String code, boolean agree) throws Exception {
		Activity a = Robolectric.setupActivity(RigesterActivity.class);
		type(a, R.id.phone_num, tel);
		a.findViewById(R.id.resend_bt).performClick();
		// The code request is asynchronous; the code is typed only after the field is disabled,
		// because that shows the request went through.
		waitFor(() -> !a.findViewById(R.id.phone_num).isEnabled()); // the 60 s lock after the code is sent
		type(a, R.id.invite_code, invitation);
		type(a, R.id.verification_code, code == null ? Servers.smsCode(tel, "1") : code);
		if (agree) {
			a.findViewById(R.id.agreen_img).performClick();
		}
		a.findViewById(R.id.regist_btn).performClick();
		return a;
	}

	/** Picks a photo from the album for the tapped image view (request 22), as the host would. */
	private void pickPhoto(Activity a, int view) throws Exception {
		File jpg = File.createTempFile("photo", ".jpg");
		try (FileOutputStream out = new FileOutputStream(jpg)) {
			// A 20 by 20 bitmap compressed at quality 80 gives the screen a real, decodable JPEG
			// file.
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		a.findViewById(view).performClick();
		// Index 0 picks the first option of the chooser dialog that the tapped view opens.
		shadowOf((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		// Hands the file's URI back as the picked data, as an album app would.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
	}

	@Test
	public void underReviewAfterIdentityThenSignInOnceApproved() throws Exception {
		String tel = newTel();
		Activity reg = register(tel, "D10001", null, true);
		Intent next = nextStarted(reg);
		assertEquals(AuthNameActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("3", app.getUserState(app, tel, "1").getState());

		Activity a = Robolectric.buildActivity(AuthNameActivity.class, next).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the area tree loading
		type(a, R.id.user_name, "王芳");
		type(a, R.id.goodAt_et, "失眠");
		type(a, R.id.work_hospital, "洛阳市中医院");
		a.findViewById(R.id.to_address_rl).performClick();
		// The city picker is not run; its result is returned directly with the cityName and
		// areaCode extras that CitySelectActivity returns in AccountTest.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("cityName", "河南省-洛阳市-老城区").putExtra("areaCode", "410302"));
		a.findViewById(R.id.to_job_rl).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("tname", "主治医师"));
		pickPhoto(a, R.id.head_portrait_img);
		// The second photo is picked only after the head photo's handling has set user.handleUrl.
		waitFor(() -> app.getProperty("user.handleUrl") != null);
		pickPhoto(a, R.id.work_img);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		while (shadowOf(a).getNextStartedActivity() != null) {
			// the pickers started above
		}
		a.findViewById(R.id.apply_ideficate).performClick();
		Intent done = nextStarted(a);
		assertEquals(CommitApplyActivity.class.getName(), done.getComponent().getClassName());
		assertEquals("2", app.getUserState(app, tel, "1").getState());
		// The area code from the city result must be saved in the preferences once the form is
		// submitted.
		assertEquals("410302", PreferencesUtils.getStringSp(app, "areaCode"));
		Servers.stub("approve", "tel=" + tel);
		assertEquals("1", app.getUserState(app, tel, "1").getState());

		// approved: the SMS sign-in reaches the main screen
		Activity login = Robolectric.setupActivity(DynamicLoginActivity.class);
		type(login, R.id.user_tel, tel);
		login.findViewById(R.id.get_code_bt).performClick();
		// The button text begins with 重新发送 once the code has been sent, so the code is read from
		// Servers only after that.
		waitFor(() -> ((TextView) login.findViewById(R.id.get_code_bt)).getText().toString().startsWith("重新发送"));
		type(login, R.id.verification_code, Servers.smsCode(tel, "1"));
		login.findViewById(R.id.login_btn).performClick();
		Intent[] msf = new Intent[1];
		waitFor(() -> { // the MsfService the screen started, then run as the system would
			Intent s = shadowOf(app).getNextStartedService();
			// Keeps the last MsfService intent seen, because other services leave msf[0]
			// unchanged; a one-element array is used because the lambda cannot assign a local
			// variable.
			return (msf[0] = s != null && s.getComponent().getClassName().endsWith("MsfService") ? s : msf[0]) != null;
		});
		Robolectric.buildService(MsfService.class, msf[0]).create().startCommand(0, 1);
		assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertTrue(AppContext.xmppConnection.isAuthenticated());
	}

	@Test
	public void wrongSmsCodeIsRefused() throws Exception {
		// 00000 is typed in place of the code that was sent, so registration must be refused and
		// no next screen started.
		Activity a = register(newTel(), "D10001", "00000", true);
		waitForToast();
		assertEquals("验证码错误", toast());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void unknownInvitationCodeIsRefused() throws Exception {
		Activity a = register(newTel(), "X99999", null, true);
		waitForToast();
		assertEquals("邀请码无效", toast());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void registeringNeedsTheAgreementTicked() throws Exception {
		Activity a = register(newTel(), "D10001", null, false);
		// This refusal comes as an alert dialog, read through Steps.alert, not as a toast.
		assertEquals("请阅读服务协议并勾选！", alert());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}
}
