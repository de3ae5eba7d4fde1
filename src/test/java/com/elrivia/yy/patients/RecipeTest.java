/*
 * Drives the prescription screens end to end under Robolectric, against the backend chosen in
 * Steps.signedInDoctor. One test adds a patient, opens its prescription list, uploads a
 * prescription with a generated JPEG, views it and deletes it. The other confirms a same-day visit
 * from the today list and follows its first prescription into the patient editor. Each screen is
 * built from the intent its predecessor recorded, through Steps.next or the shadow's
 * started-for-result intent, and Steps.returnTo hands each result back by hand. Steps.waitFor
 * idles the main looper between actions, so background replies are applied before the assertions
 * run.
 */
package com.elrivia.yy.patients;

import static com.elrivia.yy.patients.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elrivia.yy.R;
import com.elrivia.yy.Servers;
import com.elrivia.yy.activity.PatientEditActivity;
import com.elrivia.yy.activity.PatientManageActivity;
import com.elrivia.yy.activity.RecipeInfoActivity;
import com.elrivia.yy.activity.RecipeUploadingActivity;
import com.elrivia.yy.activity.RecipeViewActivity;
import com.elrivia.yy.activity.TodayDiagnoseActivity;
import com.elrivia.yy.app.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** A patient's uploaded prescriptions: upload with a photo, list, view, delete. */
@RunWith(RobolectricTestRunner.class)
public class RecipeTest {

	/**
	 * Covers one prescription from start to end: the empty list, a save refused for a missing
	 * field, a save with one photo, the row and detail screen it produces, then deletion until
	 * both the screen and app.getPrescriptionList are empty.
	 */
	@Test
	public void uploadAPrescriptionWithAPhotoThenDeleteIt() throws Exception {
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		signedInDoctor(app);
		// Adds the only patient, so the list below can be expected to hold exactly one row for
		// this freshly registered doctor.
		app.updateOrAddPatient(app, "", "孙丽", "13977778888", "", "");
		PatientManageActivity patients = Robolectric.setupActivity(PatientManageActivity.class);
		ListView plv = patients.findViewById(R.id.patient_manage_listview);
		waitFor(() -> rows(plv) == 1);
		// The row's patient_hzgl_manage_cf button is what starts the next screen; next() throws
		// unless the started class is exactly RecipeViewActivity.
		row(plv, 0).findViewById(R.id.patient_hzgl_manage_cf).performClick();
		RecipeViewActivity view = next(patients, RecipeViewActivity.class);
		ListView lv = view.findViewById(R.id.recipe_view_listview);
		// A new patient has no prescriptions, so the no-data view must be shown before anything is
		// uploaded.
		waitFor(() -> view.findViewById(R.id.recipe_view_no_data).isShown());

		view.findViewById(R.id.recipe_view_button).performClick();
		RecipeUploadingActivity up = next(view, RecipeUploadingActivity.class);
		assertEquals("孙丽", text(up.getWindow().getDecorView(), R.id.recipe_uploading_jzr));
		type(up, R.id.recipe_uploading_jzsj, "2024-6-1");
		// With only recipe_uploading_jzsj set and recipe_uploading_fzrq still empty, saving must
		// be refused with this toast.
		up.findViewById(R.id.recipe_view_button).performClick();
		assertEquals("请点击选择复诊时间", ShadowToast.getTextOfLatestToast());

		// A real 40×30 JPEG in the cache directory gives the screen a file it can decode; the
		// answer to the picker request below points at it by file URI.
		File photo = new File(app.getCacheDir(), "rx.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		up.findViewById(R.id.recipe_uploading_image_button).performClick();
		// Item 0 of the dialog starts a picker for a result; the test answers that request itself
		// with RESULT_OK and the photo's URI.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(up).getNextStartedActivityForResult().intent;
		shadowOf(up).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		LinearLayout strip = up.findViewById(R.id.recipe_uploading_image_view);
		// One child in the image strip means the picked photo was taken in and shown.
		waitFor(() -> strip.getChildCount() == 1);
		type(up, R.id.recipe_uploading_fzrq, "2024-6-8");
		type(up, R.id.recipe_uploading_cfbz, "逍遥散加减");
		up.findViewById(R.id.recipe_view_button).performClick();
		// The screen finishes once the save is done; returnTo then delivers its result to
		// RecipeViewActivity, after which the list must show one row.
		waitFor(up::isFinishing);
		returnTo(view, up);
		waitFor(() -> rows(lv) == 1);
		assertEquals("逍遥散加减", text(row(lv, 0), R.id.recipe_view_ckcf_remark));

		row(lv, 0).findViewById(R.id.recipe_view_ckcf_next).performClick();
		RecipeInfoActivity info = next(view, RecipeInfoActivity.class);
		// The detail date is the jzsj value typed earlier, and the label list has one child,
		// matching the one photo uploaded.
		assertEquals("2024-6-1", text(info.getWindow().getDecorView(), R.id.recipe_info_date));
		assertEquals(1, ((LinearLayout) info.findViewById(R.id.recipe_info_lableList)).getChildCount());
		// Here this button deletes: confirm() presses ok on the dialog it opens, and the screen
		// then finishes with the 删除成功 toast.
		info.findViewById(R.id.back_ckcf_addhz_button).performClick();
		confirm();
		waitFor(info::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		returnTo(view, info);
		waitFor(() -> rows(lv) == 0);
		// Also checks the data itself: a direct fetch for the patientId that RecipeViewActivity
		// was started with returns an empty list.
		assertEquals(0, app.getPrescriptionList(app, view.getIntent().getStringExtra("patientId"), "1").getList().size());
	}

	/** A visit confirmed today: its first prescription (isFrist "1") leads to PatientEditActivity, which completes the patient. */
	@Test
	public void firstPrescriptionOfAVisitCompletesThePatient() throws Exception {
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		String tel = signedInDoctor(app);
		app.setProperty("user.stat", "0000");
		// One stubbed appointment for this doctor with dayOffset=0, so the today list below is
		// expected to hold exactly one group.
		Servers.stub("stubAppointment", "user=" + tel + "&patientName=%E5%91%A8%E6%B5%A9&familyId=88&dayOffset=0&review=1");
		TodayDiagnoseActivity today = Robolectric.setupActivity(TodayDiagnoseActivity.class);
		ExpandableListView ev = today.findViewById(R.id.expandable_listview);
		waitFor(() -> ev.getExpandableListAdapter().getGroupCount() == 1);
		// Clicking the first child's today_hzgl_qrjz and confirming makes the today screen start
		// an activity for a result; peekNextStartedActivityForResult finds it without removing it.
		ev.getExpandableListAdapter().getChildView(0, 0, true, null, ev).findViewById(R.id.today_hzgl_qrjz).performClick();
		confirm();
		waitFor(() -> shadowOf(today).peekNextStartedActivityForResult() != null);
		// Building the uploading screen from that exact intent keeps whatever extras the today
		// screen put into it.
		RecipeUploadingActivity up = Robolectric.buildActivity(RecipeUploadingActivity.class,
				shadowOf(today).getNextStartedActivityForResult().intent).setup().get();
		type(up, R.id.recipe_uploading_jzsj, "2024-6-1");
		type(up, R.id.recipe_uploading_fzrq, "2024-6-8");
		type(up, R.id.recipe_uploading_cfbz, "桂枝汤");
		up.findViewById(R.id.recipe_view_button).performClick();
		waitFor(up::isFinishing);
		// next(up, …) proves that the save itself started the patient editor, prefilled with the
		// appointment's patient name.
		PatientEditActivity edit = next(up, PatientEditActivity.class);
		assertEquals("周浩", text(edit.getWindow().getDecorView(), R.id.patient_name));
		type(edit, R.id.patient_tel, "13911112222");
		// Saving the typed phone number completes the patient, so a new patient list must show
		// exactly this patient with that number.
		edit.findViewById(R.id.patient_info_save).performClick();
		waitFor(edit::isFinishing);
		PatientManageActivity patients = Robolectric.setupActivity(PatientManageActivity.class);
		ListView plv = patients.findViewById(R.id.patient_manage_listview);
		waitFor(() -> rows(plv) == 1);
		assertEquals("13911112222", text(row(plv, 0), R.id.hzgl_phone));
	}
}
