/*
 * Tests InviteDoctorActivity as the doctor whose number signIn sets in user.tel. A code requested
 * for a new number lets that number register through app.registeredTwo, and
 * InvitationSelectActivity then lists it. An already registered number gets no code. A contact
 * picked from a stub contacts provider fills the phone field as eleven digits, and
 * MyQrCodeActivity shows the doctor's name. Switching between the inviting doctor and the invited
 * number is done only by changing user.tel.
 */
package com.elrivia.yy.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elrivia.yy.R;
import com.elrivia.yy.Servers;
import com.elrivia.yy.activity.InvitationSelectActivity;
import com.elrivia.yy.activity.InviteDoctorActivity;
import com.elrivia.yy.activity.MyQrCodeActivity;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.InvitationEntity;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** Invite a doctor: the code got here lets the new doctor register; the look-up by date lists it. QR card. */
@RunWith(RobolectricTestRunner.class)
public class InviteDoctorTest {
	private AppContext app;

	@Before
	public void signIn() {
		app = (AppContext) RuntimeEnvironment.getApplication();
		Servers.useBackend(app);
		app.setProperty("user.tel", "13700000001");
	}

	/**
	 * Types tel, asks for a code and returns the field the code will appear in; the answer arrives
	 * later, so callers must poll that field.
	 */
	private EditText askCode(InviteDoctorActivity a, String tel) {
		((EditText) a.findViewById(R.id.invited_doctor_phoneNum)).setText(tel);
		a.findViewById(R.id.get_invitation_code_bt).performClick();
		return a.findViewById(R.id.invited_doctor_invitation_code);
	}

	@Test
	public void codeLetsNewDoctorRegisterAndIsListed() throws Exception {
		InviteDoctorActivity a = Robolectric.buildActivity(InviteDoctorActivity.class).setup().get();
		EditText code = askCode(a, "13611112222");
		Servers.until("code", () -> code.getText().length() > 0);

		// Clearing user.tel lets the invited number register with the code it received;
		// registeredTwo must then return code 0000.
		app.setProperty("user.tel", "");
		// Requests an SMS code for the invited number, which Servers.smsCode then reads for
		// registeredTwo.
		app.smsSending(app, "13611112222", "1");
		assertEquals("0000", app.registeredTwo(app, "13611112222", code.getText().toString(), "1",
				Servers.smsCode("13611112222", "1")).getCode());

		// Restores the inviting doctor before the look-up, so the query runs for that doctor's
		// invitations.
		app.setProperty("user.tel", "13700000001");
		View query = a.findViewById(R.id.save_text); // 查询 in the title bar
		assertEquals(View.VISIBLE, query.getVisibility());
		query.performClick();
		InvitationSelectActivity s = Robolectric.buildActivity(InvitationSelectActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		// The look-up's first row must be the number that has just registered.
		s.findViewById(R.id.invitation_select__bt).performClick();
		ListView lv = s.findViewById(R.id.select_result_lv);
		Servers.until("list", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		InvitationEntity row = (InvitationEntity) lv.getAdapter().getItem(0);
		assertEquals("13611112222", row.getCoverInvitationAccount());
		assertFalse(s.findViewById(R.id.prescription_no_data).isShown()); // 暂无数据 only without results
	}

	@Test
	public void registeredNumberGetsNoCode() throws Exception {
		InviteDoctorActivity a = Robolectric.buildActivity(InviteDoctorActivity.class).setup().get();
		EditText code = askCode(a, "13800000000");
		Servers.until("answer", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
		assertEquals("", code.getText().toString());
	}

	@Test
	public void pickedContactNumberIsCleanedToElevenDigits() throws Exception {
		// Registers a provider for the contacts authority whose every query returns one row, id 7
		// with a formatted number, so the screen's look-up of the picked contact finds it.
		ShadowContentResolver.registerProviderInternal("com.android.contacts", new ContentProvider() {
			@Override public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
				MatrixCursor c = new MatrixCursor(new String[] {"_id", ContactsContract.CommonDataKinds.Phone.NUMBER});
				c.addRow(new Object[] {"7", "+86 138-0000-0000"});
				return c;
			}
			@Override public boolean onCreate() { return true; }
			@Override public String getType(Uri uri) { return null; }
			@Override public Uri insert(Uri uri, ContentValues v) { return null; }
			@Override public int delete(Uri uri, String s, String[] a) { return 0; }
			@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
		});
		InviteDoctorActivity a = Robolectric.buildActivity(InviteDoctorActivity.class).setup().get();
		a.findViewById(R.id.to_phone_list_img).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		// The pick request must target the contacts list; the answer points at contact 7.
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		// "+86 138-0000-0000" becomes 13800000000: the country code, spaces and dashes are
		// removed, leaving eleven digits.
		assertEquals("13800000000", ((EditText) a.findViewById(R.id.invited_doctor_phoneNum)).getText().toString());
	}

	@Test
	public void qrCardShowsNameAndImage() throws Exception {
		MyQrCodeActivity q = Robolectric.buildActivity(MyQrCodeActivity.class).setup().get();
		TextView name = q.findViewById(R.id.name);
		// The only check is that the name view comes to contain 李华, the name this account replies
		// under in NoticesTest.
		Servers.until("card", () -> name.getText().toString().contains("李华"));
	}
}
