package com.elrivia.yy.rx;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.activity.MainActivity;
import com.elrivia.yy.activity.MedicineDetailsActivity;
import com.elrivia.yy.activity.PrescriptionOrderActivity;
import com.elrivia.yy.app.AppContext;

import org.junit.Before;
import com.elrivia.yy.Servers;
import org.robolectric.RuntimeEnvironment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pharmacopoeia tab from the synced local table, drug details, and orders by state. */
@RunWith(RobolectricTestRunner.class)
public class PharmacopoeiaOrdersTest {
	@After
	public void signOut() {
		Servers.signOut((AppContext) RuntimeEnvironment.getApplication());
	}

	private AppContext app;

	@Before
	public void setUp() throws Exception {
		app = Rx.signIn();
		Rx.syncMedicines(app);
	}

	@Test
	public void listSearchBySpellAndDetails() throws Exception {
		MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
		Rx.click(host, R.id.main_tab_medicine);
		ListView all = (ListView) host.findViewById(R.id.medicine_lv);
		Rx.waitFor(() -> all.isShown() && all.getAdapter() != null && all.getAdapter().getCount() == 6 && all.getChildCount() >= 3);
		assertEquals("人参（山参,园参）", ((TextView) all.getChildAt(0).findViewById(R.id.column_title)).getText().toString());
		// 字母条上点 H：列表移到第一味 H 开头的药（黄芪）
		View bar = host.findViewById(R.id.right_letter);
		float y = bar.getHeight() * 7.5f / 27;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		Rx.waitFor(() -> all.getFirstVisiblePosition() == 2);
		assertEquals("H", ((TextView) host.findViewById(R.id.tv_mid_letter)).getText().toString());
		Rx.type(host, R.id.et_medicine_search, "honghua");
		ListView found = (ListView) host.findViewById(R.id.search_list);
		assertEquals(1, found.getAdapter().getCount());
		assertTrue(found.isShown() && !all.isShown());
		found.performItemClick(null, 0, 0);
		Intent open = shadowOf(host).getNextStartedActivity();
		Activity details = Robolectric.buildActivity(MedicineDetailsActivity.class, open).setup().get();
		TextView name = (TextView) details.findViewById(R.id.text_drugName);
		Rx.waitFor(() -> name.getText().toString().startsWith("红花"));
		assertEquals("草红花", open.getStringExtra("SecondName"));
		assertEquals("活血通经，散瘀止痛", ((TextView) details.findViewById(R.id.text_function)).getText().toString());
	}

	@Test
	public void orderTabsShowTheirState() throws Exception {
		Activity poa = Robolectric.buildActivity(PrescriptionOrderActivity.class).setup().get();
		int[] tabs = {R.id.paid_rl, R.id.need_pay_rl, R.id.all_rl};
		int[] counts = {2, 1, 3};
		for (int i = 0; i < 3; i++) {
			Rx.click(poa, tabs[i]);
			final int want = counts[i];
			// the list has a footer row
			Rx.waitFor(() -> {
				ListView lv = (ListView) poa.findViewById(R.id.order_lv);
				return lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() == want + 1;
			});
		}
		ListView lv = (ListView) poa.findViewById(R.id.order_lv);
		lv.measure(0, 0);
		lv.layout(0, 0, 1080, 3000);
		Rx.waitFor(() -> lv.getChildCount() >= 3);
		StringBuilder states = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			states.append(((TextView) lv.getChildAt(i).findViewById(R.id.state)).getText()).append(',');
		}
		assertEquals("已支付,未支付,已支付,", states.toString());
	}
}
