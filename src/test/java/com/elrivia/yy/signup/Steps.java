package com.elrivia.yy.signup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.Servers;
import com.elrivia.yy.app.AppContext;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;
import java.util.function.BooleanSupplier;

/** Shared steps of the sign-up tests. */
final class Steps {
	private Steps() {
	}

	static void waitFor(BooleanSupplier c) throws InterruptedException {
		Servers.until("the screen", c);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitForToast() throws InterruptedException {
		waitFor(() -> ShadowToast.getLatestToast() != null);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The title of the newest ui.AlertDialog. */
	static String alert() {
		java.util.List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			TextView title = (TextView) shown.get(i).findViewById(R.id.alert_title);
			if (title != null) {
				return title.getText().toString();
			}
		}
		return null;
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String newTel() {
		return "137" + String.format("%08d", new Random().nextInt(100000000));
	}

	/** A doctor registered and given a password through the stand-in, as the app's calls would. */
	static String doctorWithPassword(AppContext app, String password) throws Exception {
		String tel = Servers.newDoctor(app);
		app.smsSending(app, tel, "2");
		app.retrievePass(app, tel, Servers.smsCode(tel, "2"), password);
		return tel;
	}

	/** Signs out and closes the app's one chat connection, as a fresh app process has none left by an earlier test. */
	static void closeChat(AppContext app) {
		Servers.signOut(app);
		org.jivesoftware.smack.XMPPConnection c = com.elrivia.yy.ui.XmppConnectionManager.getInstance().init();
		if (c.isConnected()) {
			c.disconnect();
		}
	}

	/** The next activity a starts, waiting for it (at most ~10 s). */
	static android.content.Intent nextStarted(Activity a) throws InterruptedException {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}
}
