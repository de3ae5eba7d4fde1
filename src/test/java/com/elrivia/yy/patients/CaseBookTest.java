/*
 * Robolectric tests for one patient's case records and prescriptions. setUp signs in a doctor,
 * creates a patient through the app and takes the id of the first patient on page 1 of the list.
 * Tests drive the screens with the Steps helpers, then check results by reading the case book
 * straight from the app. They poll with waitFor because saves finish after the click returns.
 */
package com.elrivia.yy.patients;

import static com.elrivia.yy.patients.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.elrivia.yy.R;
import com.elrivia.yy.activity.CaseBookActivity;
import com.elrivia.yy.activity.CasePrescriptionManageActivity;
import com.elrivia.yy.activity.DiagnosisRecordDetailsActivity;
import com.elrivia.yy.activity.PatientIssuedPrescriptionActivity;
import com.elrivia.yy.activity.SelectDiagnosisRecordActivity;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.CaseBookEntity;
import com.elrivia.yy.entity.DiagnoseResultListEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Prescription manager → case book → record → issue a prescription; pick a record. */
@RunWith(RobolectricTestRunner.class)
public class CaseBookTest {
	private AppContext app;
	private String patientId;

	@Before
	public void setUp() throws Exception {
		app = (AppContext) RuntimeEnvironment.getApplication();
		signedInDoctor(app);
		// If updateOrAddPatient returns null, patientId stays null. Otherwise the id is the first
		// row on page 1, so the new patient must be listed first there.
		patientId = app.updateOrAddPatient(app, "", "周伟", "13955556666", "", "") == null ? null
				: app.getPatientList(app, "1").getList().get(0).getPatientId() + "";
	}

	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private List<CaseBookEntity> caseBook() throws Exception {
		// Fetches page 1 of the patient's records on every call, so each poll sees current server
		// data.
		return app.recordDetails(app, patientId, "1").getCaseList();
	}

	@Test
	public void issueFromTheCaseBookThenFromARecord() throws Exception {
		CasePrescriptionManageActivity manage = Robolectric.setupActivity(CasePrescriptionManageActivity.class);
		ListView lv = manage.findViewById(R.id.case_manage_listview);
		// The manager must list exactly one row, the patient from setUp, before it is tapped.
		waitFor(() -> rows(lv) == 1);
		lv.performItemClick(row(lv, 0), 1, 0);
		CaseBookActivity book = next(manage, CaseBookActivity.class);
		click(book, R.id.xinzeng);
		PatientIssuedPrescriptionActivity issue = next(book, PatientIssuedPrescriptionActivity.class);
		type(issue, R.id.shuruneirong, "胃脘胀痛三天");
		type(issue, R.id.prescription_content_et, "香砂六君子汤 七剂");
		click(issue, R.id.querenwancheng);
		// The catch turns a failed fetch or an empty list into false, so waitFor keeps polling
		// instead of failing on the first miss.
		waitFor(() -> {
			try {
				return caseBook().size() == 1 && caseBook().get(0).getPrescrptiopnList().size() == 1;
			} catch (Exception e) {
				return false;
			}
		});

		// A second case-book screen is built from the same intent because the first one loaded
		// before the record existed.
		CaseBookActivity book2 = Robolectric.buildActivity(CaseBookActivity.class, book.getIntent()).setup().get();
		ListView records = book2.findViewById(R.id.case_book_listview);
		waitFor(() -> rows(records) == 1);
		assertEquals("胃脘胀痛三天", text(row(records, 0), R.id.desc_tv));
		records.performItemClick(row(records, 0), 1, 0);
		DiagnosisRecordDetailsActivity details = next(book2, DiagnosisRecordDetailsActivity.class);
		assertEquals("香砂六君子汤 七剂", text(details.getWindow().getDecorView(), R.id.chufangmingxi));
		click(details, R.id.kaichufang);
		PatientIssuedPrescriptionActivity again = next(details, PatientIssuedPrescriptionActivity.class);
		type(again, R.id.prescription_content_et, "复诊：原方去木香 五剂");
		click(again, R.id.querenwancheng);
		waitFor(() -> {
			try {
				return caseBook().get(0).getPrescrptiopnList().size() == 2;
			} catch (Exception e) {
				return false;
			}
		});
		// The prescription issued from the record's details joins that record as its second
		// prescription instead of creating a new record.
		assertEquals(1, caseBook().size());
		assertEquals("复诊：原方去木香 五剂", caseBook().get(0).getPrescrptiopnList().get(1).getPreDetail());
	}

	@Test
	public void finishingAgainAfterAMissingPrescriptionKeepsOneRecord() throws Exception {
		PatientIssuedPrescriptionActivity issue = Robolectric.buildActivity(PatientIssuedPrescriptionActivity.class,
				new Intent().putExtra("id", patientId).putExtra("patientInfo", "周伟")).setup().get();
		type(issue, R.id.shuruneirong, "失眠多梦");
		click(issue, R.id.querenwancheng);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("请填写处方内容或上传处方图片", ShadowToast.getTextOfLatestToast());
		type(issue, R.id.prescription_content_et, "酸枣仁汤 七剂");
		click(issue, R.id.querenwancheng);
		waitFor(() -> {
			try {
				return caseBook().get(0).getPrescrptiopnList().size() == 1;
			} catch (Exception e) {
				return false;
			}
		});
		assertEquals(1, caseBook().size());
		assertEquals("失眠多梦", caseBook().get(0).getDesc());
		assertEquals("酸枣仁汤 七剂", caseBook().get(0).getPrescrptiopnList().get(0).getPreDetail());
	}

	@Test
	public void aChosenRecordComesBackToTheIssueScreen() throws Exception {
		// Two records are saved and the first one's id is kept. Picking row 1 must return that
		// first record, so the list shows the newer record on top.
		String medicalId = app.saveHistory(app, patientId, "2", "头痛", null).getMedicalId();
		app.saveHistory(app, patientId, "2", "咳嗽", null);
		PatientIssuedPrescriptionActivity issue = Robolectric.buildActivity(PatientIssuedPrescriptionActivity.class,
				new Intent().putExtra("id", patientId).putExtra("patientInfo", "周伟")).setup().get();
		click(issue, R.id.zhenduanjilu);
		SelectDiagnosisRecordActivity select = next(issue, SelectDiagnosisRecordActivity.class);
		ListView lv = select.findViewById(R.id.liebiao);
		waitFor(() -> rows(lv) == 2);
		lv.performItemClick(row(lv, 1), 1, 1);
		assertTrue(select.isFinishing());
		DiagnoseResultListEntity chosen = (DiagnoseResultListEntity) shadowOf(select).getResultIntent()
				.getSerializableExtra("entity");
		assertEquals(medicalId, chosen.getMedicalId());
		// Hands the select screen's result to the issue screen, which then shows the chosen
		// record's history text.
		returnTo(issue, select);
		assertEquals("头痛", text(issue.getWindow().getDecorView(), R.id.guowangbingshi));

		// Choosing a record does not stand in for a prescription; saving still gets the
		// prescription-required toast.
		click(issue, R.id.querenwancheng);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("请填写处方内容或上传处方图片", ShadowToast.getTextOfLatestToast());
	}
}
