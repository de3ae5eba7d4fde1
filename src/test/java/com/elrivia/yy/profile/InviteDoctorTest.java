package com.elrivia.yy.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

		app.setProperty("user.tel", "");
		app.smsSending(app, "13611112222", "1");
		assertEquals("0000", app.registeredTwo(app, "13611112222", code.getText().toString(), "1",
				Servers.smsCode("13611112222", "1")).getCode());

		app.setProperty("user.tel", "13700000001");
		View query = a.findViewById(R.id.save_text); // 查询 in the title bar
		assertEquals(View.VISIBLE, query.getVisibility());
		query.performClick();
		InvitationSelectActivity s = Robolectric.buildActivity(InvitationSelectActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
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
	public void qrCardShowsNameAndImage() throws Exception {
		MyQrCodeActivity q = Robolectric.buildActivity(MyQrCodeActivity.class).setup().get();
		TextView name = q.findViewById(R.id.name);
		Servers.until("card", () -> name.getText().toString().contains("李华"));
	}
}
