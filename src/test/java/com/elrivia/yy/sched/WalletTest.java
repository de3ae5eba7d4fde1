/*
 * Wallet and fee tests. A fee change must show on return and again on reopening. paidPrescription
 * sets a fee, issues a prescription with online payment and has the patient pay it through
 * Servers.stub. That gives bindIdThenWithdraw a balance of 300 to bind an ID to and withdraw 120
 * from, leaving 180 and a type 2 entry in the month's list. Two more tests check that an amount
 * above what is available and a malformed ID number are refused on screen without changing server
 * state.
 */
package com.elrivia.yy.sched;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.elrivia.yy.R;
import com.elrivia.yy.Servers;
import com.elrivia.yy.activity.ChargeSettingActivity;
import com.elrivia.yy.activity.ChargeSettingTwoActivity;
import com.elrivia.yy.activity.IncomeAndExpenseActivity;
import com.elrivia.yy.activity.MyWalletActivity;
import com.elrivia.yy.activity.PatientIssuedPrescriptionActivity;
import com.elrivia.yy.activity.WithdrawSettingActivity;
import com.elrivia.yy.activity.WithdrawalActivity;
import com.elrivia.yy.activity.WithdrawalOkActivity;
import com.elrivia.yy.entity.ListDataEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletTest extends SchedTestBase {

	@Test
	public void feeChangeShows() throws Exception {
		ChargeSettingActivity fee = Robolectric.setupActivity(ChargeSettingActivity.class);
		click(fee, R.id.charge_setting_cf);
		ChargeSettingTwoActivity two = next(fee, ChargeSettingTwoActivity.class);
		((EditText) two.findViewById(R.id.charge_pice)).setText("45");
		click(two, R.id.charge_save_btn);
		await(two::isFinishing);
		// Returns the second screen's result to the fee screen so its label updates.
		shadowOf(fee).receiveResult(shadowOf(fee).getNextStartedActivityForResult().intent,
				shadowOf(two).getResultCode(), shadowOf(two).getResultIntent());
		await(() -> text(fee, R.id.qianshu).equals("45元/次"));
		// reopening shows the saved fee
		ChargeSettingActivity again = Robolectric.setupActivity(ChargeSettingActivity.class);
		await(() -> text(again, R.id.qianshu).equals("45元/次"));
	}

	/** With the fee set to fee, a case-book prescription with 在线缴费 is an order, which the patient then pays. */
	private void paidPrescription(String fee) throws Exception {
		// Sets the fee on the server directly through saveRecipe.
		assertEquals("0000", app.saveRecipe(app, "003001", fee, "").getCode());
		app.updateOrAddPatient(app, "", "周伟", "13955556666", "", "");
		PatientIssuedPrescriptionActivity issue = Robolectric.buildActivity(PatientIssuedPrescriptionActivity.class,
				new Intent().putExtra("id", "13955556666").putExtra("patientInfo", "周伟")).setup().get();
		((EditText) issue.findViewById(R.id.shuruneirong)).setText("头痛");
		((EditText) issue.findViewById(R.id.prescription_content_et)).setText("川芎茶调散 三剂");
		// Choosing online payment before confirming makes the prescription an order; the test
		// waits for exactly one order, priced at the fee.
		click(issue, R.id.zaixianjiaofei);
		click(issue, R.id.querenwancheng);
		await(() -> {
			try {
				return app.getOrderList(app, "1", "2").getList().size() == 1;
			} catch (Exception e) {
				return false;
			}
		});
		assertEquals(fee, app.getOrderList(app, "1", "2").getList().get(0).getPrice());
		// Marks the order paid; the patient's name is URL-encoded as UTF-8 for the stub's query
		// string.
		Servers.stub("payOrder", "user=" + tel + "&patientName=" + URLEncoder.encode("周伟", "UTF-8"));
	}

	@Test
	public void bindIdThenWithdraw() throws Exception {
		paidPrescription("300");
		MyWalletActivity wallet = Robolectric.setupActivity(MyWalletActivity.class);
		// The balance shows two decimals and the unit: 300 becomes 300.00元.
		await(() -> text(wallet, R.id.wallet_Balance_tv).equals("300.00元"));
		click(wallet, R.id.wallet_binding_btn);
		// next needs a started intent, so the test waits until the binding click has started one.
		await(() -> shadowOf(wallet).peekNextStartedActivity() != null);
		WithdrawSettingActivity bind = next(wallet, WithdrawSettingActivity.class);
		((EditText) bind.findViewById(R.id.idCard_et)).setText("41010519800101123X");
		click(bind, R.id.finish_btn);
		await(() -> shadowOf(bind).peekNextStartedActivity() != null);
		WithdrawalActivity w = next(bind, WithdrawalActivity.class);
		((EditText) w.findViewById(R.id.update_yu_passwor)).setText("zm@example.com");
		((EditText) w.findViewById(R.id.update_xin_passwor)).setText("张明");
		((EditText) w.findViewById(R.id.update_xin_ok_passwor)).setText("120");
		((EditText) w.findViewById(R.id.update_AliPaySid_passwor)).setText("2088000000000001");
		// The amount field holds 120, which is within the 300 available.
		click(w, R.id.withdrawal_ok);
		await(() -> shadowOf(w).peekNextStartedActivity() != null);
		WithdrawalOkActivity done = next(w, WithdrawalOkActivity.class);
		click(done, R.id.withdrawal_ok_back);
		MyWalletActivity back = next(done, MyWalletActivity.class);
		// 300 minus the 120 withdrawn leaves 180.00 available, while the total stays 300.00.
		await(() -> text(back, R.id.wallet_Balance_tv).equals("180.00元"));
		assertEquals("300.00元", text(back, R.id.wallet_Total_tv));
		// the month's list holds the withdrawal as type 2
		click(back, R.id.wallet_detailed_btn);
		IncomeAndExpenseActivity detail = next(back, IncomeAndExpenseActivity.class);
		ListView lv = detail.findViewById(R.id.income_expense_lv);
		// Item 0 is expected to be the withdrawal: type 2 for 120.00.
		await(() -> lv.getAdapter().getCount() >= 2);
		ListDataEntity first = (ListDataEntity) lv.getAdapter().getItem(0);
		assertEquals("2", first.getType());
		assertEquals("120.00", first.getPrice());
	}

	@Test
	public void amountAboveAvailableIsRefused() throws Exception {
		// The ID is bound directly, so only the amount check is left to refuse the request.
		assertEquals("0000", app.BindingSid(app, "41010519800101123X").getCode());
		// keyongjinqian passes 300.00 as the available amount; 300.01 is one cent over it.
		WithdrawalActivity w = Robolectric.buildActivity(WithdrawalActivity.class,
				new android.content.Intent().putExtra("keyongjinqian", "300.00")).setup().get();
		((EditText) w.findViewById(R.id.update_yu_passwor)).setText("zm@example.com");
		((EditText) w.findViewById(R.id.update_xin_passwor)).setText("张明");
		((EditText) w.findViewById(R.id.update_xin_ok_passwor)).setText("300.01");
		((EditText) w.findViewById(R.id.update_AliPaySid_passwor)).setText("2088000000000001");
		click(w, R.id.withdrawal_ok);
		assertEquals("请输入正确提现金额！",
				text(ShadowDialog.getLatestDialog().findViewById(R.id.alert_title)));
		Thread.sleep(300);
		// The server still reports 0.00 available, since no payment was made in this test and
		// nothing was withdrawn.
		assertEquals("0.00", app.walletInfo(app, "1").getCanPrice());
	}

	@Test
	public void badIdNumberIsNotSent() throws Exception {
		WithdrawSettingActivity bind = Robolectric.setupActivity(WithdrawSettingActivity.class);
		((EditText) bind.findViewById(R.id.idCard_et)).setText("4101051980010112");
		click(bind, R.id.finish_btn);
		assertEquals("请输入正确身份证号！",
				text(ShadowDialog.getLatestDialog().findViewById(R.id.alert_title)));
		Thread.sleep(300);
		// State 0 is what isBindingIdCardNO reports here with no ID bound.
		assertEquals("0", app.isBindingIdCardNO(app).getState());
	}

	private static String text(android.view.View v) {
		return ((android.widget.TextView) v).getText().toString();
	}
}
