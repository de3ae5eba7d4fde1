/*
 * Shared setup and helpers for the scheduling tests. Before each test, signIn takes the
 * Robolectric application as app, points it at the Servers backend and registers a new doctor. It
 * then stores that doctor's phone and a 0000 status as app properties, so subclasses start signed
 * in and can use tel in stubs. The static helpers wait for asynchronous screen updates, read text,
 * click and then drain the main looper, and open the activity another one just started.
 */
package com.elrivia.yy.sched;

import android.app.Activity;
import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elrivia.yy.Servers;
import com.elrivia.yy.app.AppContext;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A fresh approved doctor signed in (as the sign-in would leave it) against the backend stand-in. */
public abstract class SchedTestBase {
	/**
	 * The application under test; subclasses call server methods on it directly to seed data and
	 * check results.
	 */
	protected AppContext app;
	/**
	 * Phone number of the doctor created for this test; stubs pass it as the user parameter.
	 */
	protected String tel;

	@Before
	public void signIn() throws Exception {
		// The cast requires the test application to be an AppContext.
		app = (AppContext) RuntimeEnvironment.getApplication();
		Servers.useBackend(app);
		tel = Servers.newDoctor(app);
		app.setProperty("user.tel", tel);
		app.setProperty("user.stat", "0000");
	}

	protected static void await(BooleanSupplier cond) throws InterruptedException {
		// Hands the condition to Servers.until under the label "the screen"; callers use it
		// wherever a view fills in after a server reply.
		Servers.until("the screen", cond);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// performClick returns false when no click listener ran, so a view with no handler fails
		// the test here. Idling afterwards runs whatever the click posted to the main thread.
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity that a last started, with a's intent. */
	protected static <T extends Activity> T next(Activity a, Class<T> cls) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each started
		// activity can be opened this way only once.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}
}
