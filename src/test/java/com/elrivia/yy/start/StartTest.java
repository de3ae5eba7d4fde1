/*
 * Robolectric tests of the launch. The launcher intent opens the splash, which starts the SMS
 * sign-in screen after a delay and finishes. The sign-in screen refuses a bad phone number with a
 * dialog and requests no code.
 */
package com.elrivia.yy.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.Servers;
import com.elrivia.yy.activity.DynamicLoginActivity;
import com.elrivia.yy.activity.WelcomeActivity;
import com.elrivia.yy.app.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The start: the launcher's splash, then the sign-in screen and its own checks. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsSignInAfterSplash() {
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		// Resolves the app's launcher entry from the manifest, which must name WelcomeActivity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
		// Nothing starts before the main looper's clock moves, so the next screen depends on the
		// delay.
		assertEquals(null, shadowOf(welcome).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(DynamicLoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
		DynamicLoginActivity login = Robolectric.buildActivity(DynamicLoginActivity.class, next).setup().get();
		assertEquals("请输入手机号", ((EditText) login.findViewById(R.id.user_tel)).getHint().toString());
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_btn).getVisibility());
	}

	@Test
	public void shortOrEmptyPhoneGivesDialogAndSendsNothing() throws Exception {
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		Servers.useBackend(app);
		DynamicLoginActivity login = Robolectric.buildActivity(DynamicLoginActivity.class).setup().get();
		// The empty string and a seven-digit number must both give the same dialog.
		for (String tel : new String[] { "", "1390000" }) {
			((EditText) login.findViewById(R.id.user_tel)).setText(tel);
			login.findViewById(R.id.get_code_bt).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals("请输入正确的手机号！", ((TextView) dialog.findViewById(R.id.alert_title)).getText().toString());
			// Dismisses the dialog, so each round starts from the bare sign-in screen.
			dialog.findViewById(R.id.no).performClick();
		}
		try {
			// smsCode throwing FileNotFoundException shows that no code was sent; if it returns,
			// the AssertionError propagates, because the catch only takes FileNotFoundException.
			Servers.smsCode("1390000", "1");
			throw new AssertionError("a code was sent");
		} catch (java.io.FileNotFoundException expected) {
			// the stand-in's gateway has no code for that number
		}
	}
}
