package com.elrivia.yy.patients;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.Servers;
import com.elrivia.yy.app.AppContext;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** Shared steps of the patients and case-record tests. */
final class Steps {
	private Steps() {
	}

	/** Runs the main looper until c holds (at most ~10 s). */
	static void waitFor(BooleanSupplier c) throws InterruptedException {
		for (int i = 0; i < 400 && !c.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A new doctor, registered through the app's calls, signed in as the sign-in would. */
	static String signedInDoctor(AppContext app) throws Exception {
		Servers.useBackend(app);
		String tel = Servers.newDoctor(app);
		app.setProperty("user.tel", tel);
		return tel;
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Row i (from 0) of a list, skipping its header rows, as the list would show it. */
	static View row(ListView lv, int i) {
		int pos = lv.getHeaderViewsCount() + i;
		return lv.getAdapter().getView(pos, null, lv);
	}

	/** Data rows of a list (no header or footer). */
	static int rows(ListView lv) {
		return lv.getAdapter() == null ? 0
				: lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Starts the screen that from last asked for, with the intent it used. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + intent);
		}
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Hands a finished screen's result back to the one that started it for a result. */
	static void returnTo(Activity caller, Activity finished) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** Presses 确定 on the newest ui.AlertDialog. */
	static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
	}
}
