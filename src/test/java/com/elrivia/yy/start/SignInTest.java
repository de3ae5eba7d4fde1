/*
 * Robolectric tests of signing in with an SMS code and of the automatic sign-in at the next
 * launch. doctor creates a doctor through Servers, submits the identity details with
 * applyIdeficate and approves the number when asked. signIn drives DynamicLoginActivity up to the
 * login tap. Sign-in goes through MsfService, which Robolectric never starts by itself, so
 * runService finds its start intent and runs it. awaitMain then polls until MainActivity has been
 * started. tearDown signs out after each test.
 */
package com.elrivia.yy.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.Servers;
import com.elrivia.yy.activity.CommitApplyActivity;
import com.elrivia.yy.activity.DynamicLoginActivity;
import com.elrivia.yy.activity.MainActivity;
import com.elrivia.yy.activity.PersonalActivity;
import com.elrivia.yy.activity.WelcomeActivity;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.db.MedicineDao;
import com.elrivia.yy.service.MsfService;
import com.elrivia.yy.ui.PreferencesUtils;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Sign-in by SMS code and at launch, against the backend and XMPP stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	private AppContext app;

	@Before
	public void setUp() throws Exception {
		app = (AppContext) RuntimeEnvironment.getApplication();
		Servers.useServers(app);
	}

	@After
	public void tearDown() {
		Servers.signOut(app);
	}

	/** A new doctor who registered with an invitation code; approved when asked. */
	private String doctor(boolean approved) throws Exception {
		String tel = Servers.newDoctor(app);
		// The identity details go in through the app's own call rather than the form, so the
		// doctor then waits only for approval.
		app.applyIdeficate(app, tel, "王医生", "主治医师", "郑州市中医院", "http://127.0.0.1/img/1.jpg,,,,", "", "内科", "410105", "河南省-郑州市-金水区");
		if (approved) {
			Servers.stub("approve", "tel=" + tel);
		}
		return tel;
	}

	/** Types the phone, asks for a code, types code (the gateway's when null) and presses 登录. */
	private DynamicLoginActivity signIn(String tel, String code) throws Exception {
		DynamicLoginActivity login = Robolectric.buildActivity(DynamicLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.user_tel)).setText(tel);
		login.findViewById(R.id.get_code_bt).performClick();
		// Servers.smsCode throws until a code exists for the number; the exception counts as not
		// yet, so the loop waits for the code to be sent.
		Servers.until("the SMS code", () -> {
			try {
				return Servers.smsCode(tel, "1") != null;
			} catch (Exception e) {
				return false;
			}
		});
		((EditText) login.findViewById(R.id.verification_code)).setText(code == null ? Servers.smsCode(tel, "1") : code);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	/** Runs the MsfService that activity started, as the system would. */
	private void runService(Activity activity) throws Exception {
		Intent[] started = new Intent[1];
		// Polls started services until one is MsfService; once found it is kept, so later polls
		// that return null or other services do not lose it.
		Servers.until("MsfService started", () -> {
			Intent next = shadowOf(app).getNextStartedService();
			if (next != null && MsfService.class.getName().equals(next.getComponent().getClassName())) {
				started[0] = next;
			}
			return started[0] != null;
		});
		Robolectric.buildService(MsfService.class, started[0]).create().startCommand(0, 1);
	}

	private void awaitMain(Activity activity) throws Exception {
		Servers.until("MainActivity", () -> {
			// peekNextStartedActivity leaves the intent queued, so a later getNextStartedActivity
			// still returns it.
			Intent next = shadowOf(activity).peekNextStartedActivity();
			return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
		});
	}

	@Test
	public void smsCodeSignInReachesMain() throws Exception {
		String tel = doctor(true);
		DynamicLoginActivity login = signIn(tel, null);
		runService(login);
		awaitMain(login);
		assertTrue(AppContext.xmppConnection.isAuthenticated());
		// A successful sign-in stores sure_code as "sure", the number as username and user.stat as
		// "0000".
		assertEquals("sure", PreferencesUtils.getSharePreStr(app, "sure_code"));
		assertEquals(tel, PreferencesUtils.getSharePreStr(app, "username"));
		assertEquals("0000", app.getProperty("user.stat"));
		assertTrue(new MedicineDao(app).isContent("1")); // MsfService's sync filled the pharmacopoeia
	}

	@Test
	public void wrongCodeFailsThenTheRightOneSignsIn() throws Exception {
		String tel = doctor(true);
		// "0000" is not the code that was sent, yet MsfService still starts, so the failure
		// appears only as the toast awaited next.
		DynamicLoginActivity login = signIn(tel, "0000");
		runService(login);
		Servers.until("the failure toast", () -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().startsWith("登录失败"));
		assertEquals(null, shadowOf(login).getNextStartedActivity());
		((EditText) login.findViewById(R.id.verification_code)).setText(Servers.smsCode(tel, "1"));
		login.findViewById(R.id.login_btn).performClick();
		// The second tap starts a new MsfService, which has to be run again.
		runService(login);
		awaitMain(login);
	}

	@Test
	public void underReviewShowsDialogThenCommitApply() throws Exception {
		DynamicLoginActivity login = signIn(doctor(false), null);
		// Waits until the newest dialog has an alert_title view, the layout the review message
		// uses.
		Servers.until("the review dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.alert_title) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您的资质正在审核中，审核通过后将会以短信形式告知！",
				((TextView) dialog.findViewById(R.id.alert_title)).getText().toString());
		dialog.findViewById(R.id.no).performClick();
		assertEquals(CommitApplyActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// Passes only when username is empty: an empty value maps to null and matches, while any
		// other value becomes "signing in" and fails.
		assertEquals(null, PreferencesUtils.getSharePreStr(app, "username").isEmpty() ? null : "signing in");
		PersonalActivity centre = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		assertEquals("医生认证审核中", ((TextView) centre.findViewById(R.id.tv_skip)).getText().toString());
	}

	@Test
	public void nextLaunchSignsInByItselfAndADropComesBack() throws Exception {
		Servers.signedInBefore(app, doctor(true));

		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Two seconds let the splash's delayed step run; with a stored sign-in it starts
		// MsfService instead of stopping at the sign-in screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		runService(welcome);
		awaitMain(welcome);
		// Keeps the first connection, so the wait below can tell a replacement connection apart
		// from it.
		XMPPConnection first = AppContext.xmppConnection;
		assertTrue(first.isAuthenticated());

		first.disconnect(); // dropped: CheckConnectionListener signs in again
		// Waits until AppContext.xmppConnection points to a different connection that is
		// authenticated.
		Servers.until("signed in again", () -> AppContext.xmppConnection != first
				&& AppContext.xmppConnection.isAuthenticated());
	}
}
