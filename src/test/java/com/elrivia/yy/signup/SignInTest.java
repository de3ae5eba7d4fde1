/*
 * Robolectric tests that walk the real screens from the launcher splash through password sign-in,
 * password reset and sign-out. signInScreen runs the splash, lets its delay pass and opens the
 * sign-in screen with the intent the splash started. passwordSignIn clicks through the trouble
 * screen to the intent for LoginActivity. signIn fills that screen and runs the MsfService it
 * started, keeping the controller in msf. signedIn then checks the main screen, the chat
 * connection and the stored number. The chat connection is closed before and after each test, so
 * no test starts with an authenticated connection.
 */
package com.elrivia.yy.signup;

import static com.elrivia.yy.signup.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.Servers;
import com.elrivia.yy.activity.AccountSettingActivity;
import com.elrivia.yy.activity.DynamicLoginActivity;
import com.elrivia.yy.activity.LoginActivity;
import com.elrivia.yy.activity.LoginTroubleActivity;
import com.elrivia.yy.activity.MainActivity;
import com.elrivia.yy.activity.RetrievePassActivity;
import com.elrivia.yy.activity.RetrievePassTwoActivity;
import com.elrivia.yy.activity.WelcomeActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Password reset, password sign-in through MsfService and the chat server, sign-out from the account screen. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	private AppContext app;
	/**
	 * Controller of the last MsfService run by a sign-in step; the sign-out test reads it to see
	 * that the service stopped itself.
	 */
	private ServiceController<MsfService> msf;

	@Before
	public void setUp() throws Exception {
		app = (AppContext) RuntimeEnvironment.getApplication();
		Servers.useServers(app);
		closeChat(); // as a fresh app process: no connection left by an earlier test class
	}

	@After
	public void closeChat() {
		// The class prefix is required: this class's own closeChat method hides the statically
		// imported Steps.closeChat by name, even though the parameter lists differ.
		Steps.closeChat(app);
	}

	/** The sign-in screen that the launcher opens after its splash (which finishes and is gone). */
	private Activity signInScreen() {
		ActivityController<WelcomeActivity> w = Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Advances the main looper's clock by three seconds, so the splash's delayed start of the
		// next screen runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(w.get()).getNextStartedActivity();
		// Ends the splash's lifecycle before the sign-in screen is built from the intent it left.
		w.pause().stop().destroy();
		return Robolectric.buildActivity(DynamicLoginActivity.class, next).setup().get();
	}

	/** From the sign-in screen: 登录遇到问题？ → 用密码登录; the intent that starts LoginActivity. */
	private static Intent passwordSignIn(Activity signInScreen) throws Exception {
		signInScreen.findViewById(R.id.get_into_troubles).performClick();
		Activity trouble = Robolectric.buildActivity(LoginTroubleActivity.class, nextStarted(signInScreen)).setup().get();
		trouble.findViewById(R.id.password_login).performClick();
		Intent login = nextStarted(trouble);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		return login;
	}

	/** Types account and password on LoginActivity (started with intent), taps 登录 and runs the service it starts. */
	private Activity signIn(Intent intent, String tel, String password) {
		Activity a = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		type(a, R.id.edit_login_name, tel);
		type(a, R.id.edit_login_pw, password);
		a.findViewById(R.id.bt_sns_login).performClick();
		Intent service = shadowOf(app).getNextStartedService();
		// Skips each queued service that is not MsfService; if the queue runs out first,
		// getNextStartedService returns null and the loop throws a NullPointerException.
		while (!MsfService.class.getName().equals(service.getComponent().getClassName())) {
			service = shadowOf(app).getNextStartedService(); // LocalService, started by an earlier sign-in
		}
		// Robolectric only records startService calls, so the test creates the service itself and
		// delivers one start command with flags 0 and start id 1.
		msf = Robolectric.buildService(MsfService.class, service).create().startCommand(0, 1);
		return a;
	}

	private void signedIn(Activity login, String tel) throws Exception {
		assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertTrue(AppContext.xmppConnection.isAuthenticated());
		// The chat user has the form name@domain, so the part before the first @ must be the phone
		// number.
		assertEquals(tel, AppContext.xmppConnection.getUser().split("@")[0]);
		assertEquals(tel, app.getProperty("user.tel"));
	}

	/** 忘记密码 on the password sign-in, for a doctor who registered by SMS and has no password yet. */
	@Test
	public void passwordResetThenTheNewPasswordSignsIn() throws Exception {
		String tel = Servers.newDoctor(app);
		Activity login = Robolectric.buildActivity(LoginActivity.class, passwordSignIn(signInScreen())).setup().get();
		login.findViewById(R.id.forget_pass).performClick();
		Intent reset = nextStarted(login);
		assertEquals(RetrievePassActivity.class.getName(), reset.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(RetrievePassActivity.class, reset).setup().get();
		type(a, R.id.phone_num, tel);
		a.findViewById(R.id.regist_getcode).performClick();
		// The first reset screen finishes after starting step two, so the step-two intent is
		// queued by the time it is read.
		waitFor(a::isFinishing);
		Intent step2 = shadowOf(a).getNextStartedActivity();
		assertEquals(RetrievePassTwoActivity.class.getName(), step2.getComponent().getClassName());
		Activity b = Robolectric.buildActivity(RetrievePassTwoActivity.class, step2).setup().get();
		type(b, R.id.regist_code, Servers.smsCode(tel, "2"));
		type(b, R.id.password, "abc");
		b.findViewById(R.id.register).performClick();
		// abc has three characters, below the six the message asks for, so the screen refuses it;
		// second2 has seven characters and passes.
		assertEquals("请输入6-16位密码！", toast());
		type(b, R.id.password, "second2");
		b.findViewById(R.id.register).performClick();
		waitFor(b::isFinishing);
		signedIn(signIn(shadowOf(b).getNextStartedActivity(), tel, "second2"), tel);
	}

	@Test
	public void theOldPasswordIsRefusedThenTheNewOneSignsIn() throws Exception {
		String tel = doctorWithPassword(app, "first1");
		// The password is changed through AppContext calls rather than the screens, so the sign-in
		// with first1 must now be refused.
		app.smsSending(app, tel, "2");
		app.retrievePass(app, tel, Servers.smsCode(tel, "2"), "second2");
		Activity a = signIn(passwordSignIn(signInScreen()), tel, "first1");
		waitForToast();
		assertEquals("登录失败，请检您的网络是否正常以及用户名和密码是否正确", toast());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		type(a, R.id.edit_login_pw, "second2");
		a.findViewById(R.id.bt_sns_login).performClick();
		// Unlike signIn, this takes the next started service without filtering, so MsfService must
		// be first in the queue here.
		msf = Robolectric.buildService(MsfService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		signedIn(a, tel);
		// No value stored in the yy_user preferences may equal the new password.
		assertFalse(app.getSharedPreferences("yy_user", Context.MODE_PRIVATE).getAll().containsValue("second2"));
	}

	/** A password screen that is gone no longer opens the main screen when a later sign-in succeeds. */
	@Test
	public void aClosedPasswordScreenIgnoresALaterSignIn() throws Exception {
		Robolectric.buildActivity(LoginActivity.class, passwordSignIn(signInScreen())).setup().pause().stop().destroy();
		// Drains the activities started so far, so the later null check sees only a start caused
		// by the broadcast.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		// Sends the sign-in success broadcast by hand; the destroyed LoginActivity must not react
		// to it by opening the main screen.
		app.sendBroadcast(new Intent("com.android.qq.is_login_success").putExtra("isLoginSuccess", true));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void signOutReturnsToTheSignInScreen() throws Exception {
		String tel = doctorWithPassword(app, "first1");
		signedIn(signIn(passwordSignIn(signInScreen()), tel, "first1"), tel);
		Activity a = Robolectric.setupActivity(AccountSettingActivity.class);
		assertEquals(tel, ((TextView) a.findViewById(R.id.ccount_tel_tv)).getText().toString());
		a.findViewById(R.id.account_setting_exit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick(); // 您确定要退出登录！
		assertEquals("", PreferencesUtils.getSharePreStr(app, "username"));
		// msf still holds the service run by the sign-in earlier in this test.
		assertTrue(shadowOf(msf.get()).isStoppedBySelf());
		assertTrue(a.isFinishing());
		Intent launcher = shadowOf(app).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), launcher.getComponent().getClassName());
		Activity w = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
		// The same three-second delay as in signInScreen lets the relaunched splash open the
		// sign-in screen again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(w).getNextStartedActivity();
		assertEquals(DynamicLoginActivity.class.getName(), next.getComponent().getClassName());
		// Signing in again with the same password shows that sign-out left the account usable.
		signedIn(signIn(passwordSignIn(Robolectric.buildActivity(DynamicLoginActivity.class, next).setup().get()), tel, "first1"), tel);
	}
}
