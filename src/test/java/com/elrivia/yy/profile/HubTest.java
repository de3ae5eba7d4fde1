/*
 * Tests MainActivity's settings hub and the screens it opens, each test starting from hub(). hub()
 * signs a doctor in through app properties and the username preference, then switches to the
 * setting tab. newDoctor registers a doctor, submits identity data through app.applyIdeficate and
 * approves it with a stub, so the hub has a name to wait for; the level test uses a seeded account
 * instead. Screens opened for a result have that result delivered back to main by hand through
 * receiveResult. Dialog and toast contents are read from Robolectric's shadows.
 */
package com.elrivia.yy.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.Servers;
import com.elrivia.yy.activity.AboutActivity;
import com.elrivia.yy.activity.DoctorRankActivity;
import com.elrivia.yy.activity.DynamicLoginActivity;
import com.elrivia.yy.activity.MainActivity;
import com.elrivia.yy.activity.PersonalDataActivity;
import com.elrivia.yy.activity.WelcomeActivity;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.ui.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The settings hub (SettingFragment in MainActivity) and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class HubTest {
	private AppContext app;
	/**
	 * Set by hub(), which every test calls first; the helpers and assertions read their views from
	 * it.
	 */
	private MainActivity main;

	@Before
	public void setUp() {
		app = (AppContext) RuntimeEnvironment.getApplication();
		Servers.useBackend(app);
	}

	/** A new doctor with approved identity data (through the app's own calls), signed in. */
	private String newDoctor() throws Exception {
		String tel = Servers.newDoctor(app);
		// These values feed later assertions: 张医生 is the name hub() waits for, 主治医师 the title, 内科
		// the 擅长：内科 line, and the address is checked again on reopening.
		app.applyIdeficate(app, tel, "张医生", "主治医师", "洛阳市中医院", "u1", "", "内科", "410302", "河南省-洛阳市-老城区");
		Servers.stub("approve", "tel=" + tel);
		return tel;
	}

	/** MainActivity after a sign-in of tel, on the 我的助手 tab, filled by doctorInfo. */
	private void hub(String tel, String name) throws Exception {
		app.setProperty("user.tel", tel);
		app.setProperty("user.stat", "0000");
		// The username preference is set as well, because the sign-out test expects it to be
		// emptied.
		PreferencesUtils.putSharePre(app, "username", tel);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_setting).performClick();
		// doctor_name_tv equals name only after the doctor info has arrived, so each test starts
		// from a filled hub.
		Servers.until("doctor info", () -> name.equals(text(main, R.id.doctor_name_tv)));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private PersonalDataActivity openPersonalData() throws Exception {
		main.findViewById(R.id.user_info_ll).performClick();
		// user_info_ll starts PersonalDataActivity for a result; the same intent both builds the
		// screen and is the request that receiveResult later matches.
		Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
		PersonalDataActivity pd = Robolectric.buildActivity(PersonalDataActivity.class, edit).setup().get();
		// A non-empty personal_good_at_tv means the form has loaded the saved data, so nothing is
		// typed into an unloaded form.
		Servers.until("form", () -> text(pd, R.id.personal_good_at_tv).length() > 0);
		return pd;
	}

	@Test
	public void hubShowsTheDoctor() throws Exception {
		hub(newDoctor(), "张医生");
		assertEquals("主治医师", text(main, R.id.doctor_title_tv));
		assertEquals("擅长：内科", text(main, R.id.doctor_goodAt_tv));
		// p_name_iv is a text view holding the level name; a new doctor's level reads 医工.
		assertEquals("医工", text(main, R.id.p_name_iv));
	}

	@Test
	public void editedDataShowsInHubAndOnReopening() throws Exception {
		hub(newDoctor(), "张医生");
		PersonalDataActivity pd = openPersonalData();
		type(pd, R.id.personal_name_tv, "张仲景");
		type(pd, R.id.personal_good_at_tv, "伤寒、杂病");
		// An 18-character id number is accepted here, unlike the 14-character one in
		// shortIdNumberIsRefused.
		type(pd, R.id.personal_paperNo, "410302198001011234");
		((RadioButton) pd.findViewById(R.id.radioMale)).setChecked(true);
		pd.findViewById(R.id.save_text).performClick();
		Servers.until("saved", pd::isFinishing);
		// Hands the save result to main by hand; the hub's name and speciality must then show the
		// edited values.
		shadowOf(main).receiveResult(pd.getIntent(), shadowOf(pd).getResultCode(),
				shadowOf(pd).getResultIntent());
		assertEquals("张仲景", text(main, R.id.doctor_name_tv));
		assertEquals("擅长：伤寒、杂病", text(main, R.id.doctor_goodAt_tv));

		// Reopening reads the data back, showing that the name, the male choice and the address
		// given through applyIdeficate all survived the save.
		PersonalDataActivity again = openPersonalData();
		assertEquals("张仲景", text(again, R.id.personal_name_tv));
		assertTrue(((RadioButton) again.findViewById(R.id.radioMale)).isChecked());
		assertEquals("河南省-洛阳市-老城区", text(again, R.id.personal_address_tv));
	}

	@Test
	public void shortIdNumberIsRefused() throws Exception {
		hub(newDoctor(), "张医生");
		PersonalDataActivity pd = openPersonalData();
		((RadioButton) pd.findViewById(R.id.radioFemale)).setChecked(true);
		// 14 characters; a gender is already chosen, so the id number is the only field left
		// wrong.
		type(pd, R.id.personal_paperNo, "41030219800101");
		pd.findViewById(R.id.save_text).performClick();
		assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
		assertFalse(pd.isFinishing());
	}

	@Test
	public void levelScreenShowsPointsAndReturnsTheLevel() throws Exception {
		hub("13800000000", "张明"); // seed: 160 points
		main.findViewById(R.id.p_name_iv).performClick();
		Intent rank = shadowOf(main).getNextStartedActivityForResult().intent;
		DoctorRankActivity r = Robolectric.buildActivity(DoctorRankActivity.class, rank).setup().get();
		// 160 points against a 300 threshold: 300 − 160 = 140 is the shortfall shown below, and
		// the progress bar holds 160.
		Servers.until("rank", () -> text(r, R.id.rank_score).equals("160/300"));
		assertEquals("医匠", text(r, R.id.doctor_rank_txt));
		assertEquals("医家", text(r, R.id.to_rank));
		assertEquals("距离下一等级还需140积分", text(r, R.id.to_next_rank_score));
		assertEquals(160, ((ProgressBar) r.findViewById(R.id.rank_progress_bar)).getProgress());
		((TextView) main.findViewById(R.id.p_name_iv)).setText("");
		r.findViewById(R.id.left_icon).performClick();
		// rank is the request intent main started, so receiveResult matches it to that request.
		shadowOf(main).receiveResult(rank, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
		assertEquals("医匠", text(main, R.id.p_name_iv));
	}

	@Test
	public void updateCheckAnswersLatestVersion() throws Exception {
		hub(newDoctor(), "张医生");
		main.findViewById(R.id.assistant_versions_upgrade).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		about.findViewById(R.id.assistant_versions_upgrade).performClick();
		assertEquals("正在检查更新", ShadowToast.getTextOfLatestToast());
		// Idling runs the queued answer to the check, so the dialog exists before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.alert_title);
		assertEquals("您已经是最新版本", title.getText().toString());
	}

	@Test
	public void signOutClearsPrefsAndReturnsToSignIn() throws Exception {
		hub(newDoctor(), "张医生");
		main.findViewById(R.id.account_setting_exit).performClick();
		// Presses ok on the sign-out confirmation dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertEquals("", PreferencesUtils.getSharePreStr(app, "username"));
		assertTrue(main.isFinishing());
		Intent launcher = shadowOf(app).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), launcher.getComponent().getClassName());
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
		// Advances the main looper's clock by two seconds, so WelcomeActivity's delayed start of
		// the next screen runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(DynamicLoginActivity.class.getName(),
				shadowOf(w).getNextStartedActivity().getComponent().getClassName());
	}
}
