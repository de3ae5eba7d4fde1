/*
 * Robolectric tests of the account screens: changing the password, changing the phone number, the
 * promoter agreement page and the city picker. setUp takes the running AppContext and passes it to
 * Servers.useBackend before each test. signIn marks a user as signed in by writing the number to
 * the user.tel property and the username preference. Each test types into fields with Steps.type
 * and clicks. It then waits with Steps.waitFor, which polls through Servers.until and idles the
 * main looper, before checking the latest toast and the account through AppContext calls.
 */
package com.elrivia.yy.signup;

import static com.elrivia.yy.signup.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.elrivia.yy.R;
import com.elrivia.yy.Servers;
import com.elrivia.yy.activity.AgreementActivity;
import com.elrivia.yy.activity.ChangeNumberActivity;
import com.elrivia.yy.activity.CitySelectActivity;
import com.elrivia.yy.activity.UpdatePasswordActivity;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.ui.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private AppContext app;

	@Before
	public void setUp() {
		app = (AppContext) RuntimeEnvironment.getApplication();
		Servers.useBackend(app);
	}

	/**
	 * No password is set here, so tests that need one first create the doctor with
	 * doctorWithPassword.
	 */
	private void signIn(String tel) {
		app.setProperty("user.tel", tel);
		PreferencesUtils.putSharePre(app, "username", tel);
	}

	@Test
	public void changePasswordChecksTheOldOne() throws Exception {
		String tel = doctorWithPassword(app, "old123");
		signIn(tel);
		Activity a = Robolectric.setupActivity(UpdatePasswordActivity.class);
		type(a, R.id.update_yu_passwor, "wrong1");
		type(a, R.id.update_xin_passwor, "new456");
		type(a, R.id.update_xin_ok_passwor, "new456");
		a.findViewById(R.id.update_password_ok).performClick();
		waitForToast();
		assertTrue(toast(), toast().contains("原密码错误"));
		// Clears the error toast, so the later toast() read returns the success message or null,
		// never the earlier error text.
		ShadowToast.reset();
		// Only the old password is retyped; the new and confirmation fields still hold new456 from
		// the first attempt.
		type(a, R.id.update_yu_passwor, "old123");
		a.findViewById(R.id.update_password_ok).performClick();
		waitFor(a::isFinishing);
		assertEquals("密码修改成功", toast());
		assertEquals("new456", app.getProperty("user.password"));
		// A fresh login call checks the new password on the server; the test expects it to answer
		// with code 0000.
		assertEquals("0000", app.login(app, tel, "new456").getCode());
	}

	@Test
	public void changePasswordRefusesAMismatchedConfirmation() {
		signIn(newTel());
		Activity a = Robolectric.setupActivity(UpdatePasswordActivity.class);
		type(a, R.id.update_yu_passwor, "old123");
		type(a, R.id.update_xin_passwor, "new456");
		type(a, R.id.update_xin_ok_passwor, "new457");
		a.findViewById(R.id.update_password_ok).performClick();
		// The toast is read at once, without waiting, so the screen must raise it during the click
		// itself.
		assertEquals("新密码和确认密码不一致！", toast());
	}

	@Test
	public void changePhoneMovesTheAccountAndTheChatUserName() throws Exception {
		String tel = doctorWithPassword(app, "pass123");
		String newTel = newTel();
		signIn(tel);
		Activity a = Robolectric.setupActivity(ChangeNumberActivity.class);
		type(a, R.id.change_password, "pass123");
		type(a, R.id.change_phone_number, newTel);
		// The code is requested for the new number, so the code typed next is the one Servers
		// reports for newTel.
		a.findViewById(R.id.verification_get_code).performClick();
		waitForToast();
		assertEquals("验证码已发送", toast());
		type(a, R.id.verification_code, Servers.smsCode(newTel, "3"));
		a.findViewById(R.id.change_btn).performClick();
		waitFor(a::isFinishing);
		assertEquals(newTel, app.getProperty("user.tel"));
		assertEquals(newTel, PreferencesUtils.getSharePreStr(app, "username"));
		assertEquals("0000", app.login(app, newTel, "pass123").getCode());
	}

	@Test
	public void changePhoneRefusesAWrongCode() throws Exception {
		String tel = doctorWithPassword(app, "pass123");
		signIn(tel);
		Activity a = Robolectric.setupActivity(ChangeNumberActivity.class);
		type(a, R.id.change_password, "pass123");
		type(a, R.id.change_phone_number, newTel());
		// No code was requested, so the typed code cannot match; the stored number must stay the
		// old one.
		type(a, R.id.verification_code, "0000x");
		a.findViewById(R.id.change_btn).performClick();
		waitForToast();
		assertEquals("验证码错误", toast());
		assertEquals(tel, app.getProperty("user.tel"));
	}

	@Test
	public void agreementOfAPromoterCodeComesFromTheBackend() throws Exception {
		Intent i = new Intent(app, AgreementActivity.class).putExtra("invatationNo", "P20001");
		Activity a = Robolectric.buildActivity(AgreementActivity.class, i).setup().get();
		android.webkit.WebView web = a.findViewById(R.id.agreement_webView);
		// The page loads asynchronously, so the test polls until the web view has loaded some URL
		// before comparing it.
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals(Servers.backendUrl() + "dituiagreement.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void citySelectReturnsThePathAndTheAreaCode() throws Exception {
		// The cast selects the Serializable overload of putExtra, so the intent carries the
		// cityEntity key with a null value.
		Intent i = new Intent(app, CitySelectActivity.class).putExtra("cityEntity", (java.io.Serializable) null);
		Activity a = Robolectric.buildActivity(CitySelectActivity.class, i).setup().get();
		ListView province = a.findViewById(R.id.out_call_location_province_list);
		waitFor(() -> province.getAdapter() != null);
		click(province, 0); // 河南省
		click((ListView) a.findViewById(R.id.out_call_location_city_list), 0); // 郑州市
		click((ListView) a.findViewById(R.id.out_call_location_district_list), 1); // 金水区
		Intent result = shadowOf(a).getResultIntent();
		assertEquals("河南省-郑州市-金水区", result.getStringExtra("cityName"));
		assertEquals("410105", result.getStringExtra("areaCode"));
	}

	/**
	 * populateItems lays out the list's rows, so getChildAt returns the row at position; the
	 * position is also passed as the item id.
	 */
	static void click(ListView list, int position) {
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(position), position, position);
	}
}
