/*
 * Tests of the weekly schedule grid and the address screens it opens. Each screen is built by hand
 * from the intent its caller queued for a result, and back returns its result to that caller,
 * since Robolectric only records started activities. Slot states are read through
 * app.getScheduleSet. In mondaySlot, half 0 is the morning and 1 the afternoon. The tests expect
 * isSet to be 1 for an address, 2 for rest and 0 for a free slot.
 */
package com.elrivia.yy.sched;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elrivia.yy.R;
import com.elrivia.yy.activity.CitySelectActivity;
import com.elrivia.yy.activity.OutCallLocationEditActivity;
import com.elrivia.yy.activity.OutCallLocationManageActivity;
import com.elrivia.yy.activity.ScheduleSettingActivity;
import com.elrivia.yy.entity.ClinicAddressEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest extends SchedTestBase {

	private ScheduleSettingActivity openSchedule() throws Exception {
		ScheduleSettingActivity s = Robolectric.setupActivity(ScheduleSettingActivity.class);
		await(() -> !ShadowDialog.getLatestDialog().isShowing()); // the loading dialog, until the grid arrived
		return s;
	}

	/** Hands a's result back to the caller that started it for a result. */
	private static void back(Activity caller, Activity a) {
		// getNextStartedActivityForResult pops the queued request, so back answers each request
		// once; callers that need the intent first read it with peek.
		shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
				shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	private static void tapCity(Activity a, int list, int position) {
		ListView lv = a.findViewById(list);
		// populateItems makes the list create its row views, so getChildAt has a view to pass to
		// performItemClick; position also serves as the id.
		shadowOf(lv).populateItems();
		lv.performItemClick(lv.getChildAt(position), position, position);
	}

	/** Row position (header at 0) of the address list, tapped once it holds rows addresses. */
	private static void tapRow(OutCallLocationManageActivity m, int position, int rows) throws Exception {
		ListView lv = m.findViewById(R.id.location_manage_listview);
		// The adapter holds the addresses plus two more rows, so one address means a count of 3,
		// and position 1 is the first address after the header.
		await(() -> lv.getAdapter().getCount() == rows + 2);
		shadowOf(lv).populateItems();
		lv.performItemClick(lv.getChildAt(position), position, position);
	}

	private String mondaySlot(int half) throws Exception {
		// getList index 0 is the first day, the one these tests treat as Monday.
		return app.getScheduleSet(app).getList().get(0).getAmpm().get(half).getIsSet();
	}

	@Test
	public void addAddressSetItOnMondayMorningAndReopen() throws Exception {
		ScheduleSettingActivity s = openSchedule();
		// Tapping the empty morning slot starts the address manager for a result; peek leaves that
		// request queued for back later.
		click(s, R.id.monday_morning_iv);
		Intent pick = shadowOf(s).peekNextStartedActivityForResult().intent;
		OutCallLocationManageActivity m = Robolectric.buildActivity(OutCallLocationManageActivity.class, pick).setup().get();
		click(m, R.id.save_text); // 添加
		OutCallLocationEditActivity e = Robolectric.buildActivity(OutCallLocationEditActivity.class,
				shadowOf(m).peekNextStartedActivityForResult().intent).setup().get();
		Thread.sleep(300); // the city list arrives
		await(() -> true);
		click(e, R.id.out_call_location_select_city);
		CitySelectActivity city = Robolectric.buildActivity(CitySelectActivity.class,
				shadowOf(e).peekNextStartedActivityForResult().intent).setup().get();
		// Province 0, city 0 and district 1 give the area string asserted after the result is
		// returned.
		tapCity(city, R.id.out_call_location_province_list, 0);
		tapCity(city, R.id.out_call_location_city_list, 0);
		tapCity(city, R.id.out_call_location_district_list, 1);
		back(e, city);
		assertEquals("河南省-郑州市-金水区", text(e, R.id.out_call_location_city_view));
		((EditText) e.findViewById(R.id.out_call_location_clinic_name)).setText("金水国医馆");
		((EditText) e.findViewById(R.id.out_call_location_clinic_location)).setText("花园路 56 号");
		click(e, R.id.out_call_location_save);
		await(e::isFinishing);
		back(m, e);
		// Picking the one new address closes the manager with that address as its result.
		tapRow(m, 1, 1);
		assertTrue(m.isFinishing());
		back(s, m);
		assertEquals("金水国医馆", text(s, R.id.monday_morning_tv));
		// The grid shows the name before the server is known to have it, so the test waits for
		// isSet 1.
		await(() -> {
			try {
				return "1".equals(mondaySlot(0));
			} catch (Exception x) {
				return false;
			}
		});
		ScheduleSettingActivity again = openSchedule();
		assertEquals("金水国医馆", text(again, R.id.monday_morning_tv));
		// A set slot shows the clinic name and no longer shows its add icon.
		assertFalse(again.findViewById(R.id.monday_morning_iv).isShown());
	}

	@Test
	public void restOnMondayAfternoon() throws Exception {
		ScheduleSettingActivity s = openSchedule();
		click(s, R.id.monday_afternoon_iv);
		OutCallLocationManageActivity m = Robolectric.buildActivity(OutCallLocationManageActivity.class,
				shadowOf(s).peekNextStartedActivityForResult().intent).setup().get();
		// Choosing rest closes the manager at once; its result marks the afternoon as rest, stored
		// as 2.
		click(m, R.id.rest_tv);
		back(s, m);
		assertEquals("休息", text(s, R.id.monday_afternoon_tv));
		await(() -> {
			try {
				return "2".equals(mondaySlot(1));
			} catch (Exception x) {
				return false;
			}
		});
		assertEquals("休息", text(openSchedule(), R.id.monday_afternoon_tv));
	}

	@Test
	public void deletingAnAddressInUseAsksFirst() throws Exception {
		// Two addresses are saved directly. The list returns the second one at index 0, and that
		// one is put on a slot that the grid then shows as the Monday morning.
		assertEquals("0000", app.saveVisitsAddress(app, "", "", "空闲诊所", "410102").getCode());
		assertEquals("0000", app.saveVisitsAddress(app, "", "", "在用诊所", "410105").getCode());
		String used = app.getVisitsAddressList(app, "1").getList().get(0).getAddressId() + "";
		assertEquals("0000", app.saveScheduleSet(app, used, "10").getCode());
		org.robolectric.android.controller.ActivityController<ScheduleSettingActivity> sc =
				Robolectric.buildActivity(ScheduleSettingActivity.class).setup();
		ScheduleSettingActivity s = sc.get();
		await(() -> text(s, R.id.monday_morning_tv).equals("在用诊所"));
		click(s, R.id.save_text); // 地址管理
		// Pausing the schedule here lets the resume at the end trigger a fresh fetch of the grid.
		sc.pause();
		OutCallLocationManageActivity m = Robolectric.buildActivity(OutCallLocationManageActivity.class,
				shadowOf(s).peekNextStartedActivityForResult().intent).setup().get();
		// Position 1 is the first address row; with two saved, it is the one in use.
		tapRow(m, 1, 2); // newest first: 在用诊所
		OutCallLocationEditActivity e = Robolectric.buildActivity(OutCallLocationEditActivity.class,
				shadowOf(m).peekNextStartedActivityForResult().intent).setup().get();
		assertEquals("在用诊所", ((EditText) e.findViewById(R.id.out_call_location_clinic_name)).getText().toString());
		click(e, R.id.out_call_location_save); // 删除
		await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.alert_title) != null); // not the loading dialog
		// Because the address is in use, a warning dialog asks first, and nothing is deleted
		// before ok: the server still has 2 addresses.
		assertEquals("该地址已有排诊,删除\n后排诊信息将一并删除", ((android.widget.TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.alert_title)).getText().toString());
		assertEquals(2, app.getVisitsAddressList(app, "1").getList().size());
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertFalse(e.isFinishing()); // closes on the server's reply, not before
		await(e::isFinishing);
		await(() -> {
			try {
				return app.getVisitsAddressList(app, "1").getList().size() == 1;
			} catch (Exception x) {
				return false;
			}
		});
		// Deleting the address also cleared the slot that used it.
		assertEquals("0", mondaySlot(0));
		// an address nobody uses goes at once
		back(m, e);
		// After back, the manager lists only the remaining address.
		tapRow(m, 1, 1);
		// The tapped row's address reaches the edit screen as the serializable extra
		// clinicAddressEntity.
		ClinicAddressEntity left = (ClinicAddressEntity) shadowOf(m).peekNextStartedActivityForResult().intent
				.getSerializableExtra("clinicAddressEntity");
		assertEquals("空闲诊所", left.getClinicName());
		OutCallLocationEditActivity e2 = Robolectric.buildActivity(OutCallLocationEditActivity.class,
				shadowOf(m).peekNextStartedActivityForResult().intent).setup().get();
		click(e2, R.id.out_call_location_save);
		await(e2::isFinishing);
		assertEquals(0, app.getVisitsAddressList(app, "1").getList().size());
		// back on the schedule (from the manager, request 0) the grid is fetched again: the slot is free
		m.findViewById(R.id.left_icon).performClick();
		back(s, m);
		// Resuming the paused schedule refetches the grid, and the freed slot shows its add icon
		// again.
		sc.resume();
		await(() -> s.findViewById(R.id.monday_morning_iv).getVisibility() == View.VISIBLE);
	}

	@Test
	public void addressWithoutAreaIsNotSent() throws Exception {
		// Opened directly in add mode, with a clinic name typed but no area chosen.
		OutCallLocationEditActivity e = Robolectric.buildActivity(OutCallLocationEditActivity.class,
				new Intent().putExtra("outCall", "add")).setup().get();
		((EditText) e.findViewById(R.id.out_call_location_clinic_name)).setText("金水国医馆");
		click(e, R.id.out_call_location_save);
		// The validation dialog is already showing when click returns, so no wait is needed.
		View title = ShadowDialog.getLatestDialog().findViewById(R.id.alert_title);
		assertEquals("您还没有选择诊所", ((android.widget.TextView) title).getText().toString());
		// Gives any request time to reach the server before the address count is checked.
		Thread.sleep(300);
		assertEquals(0, app.getVisitsAddressList(app, "1").getList().size());
		assertFalse(e.isFinishing());
	}
}
