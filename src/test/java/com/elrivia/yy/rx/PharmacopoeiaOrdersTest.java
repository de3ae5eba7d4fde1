package com.elrivia.yy.rx;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.activity.MedicineDetailsActivity;
import com.elrivia.yy.activity.PrescriptionOrderActivity;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.fragment.MedicineFragment;

import org.junit.Before;
import com.elrivia.yy.Servers;
import org.robolectric.RuntimeEnvironment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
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
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MedicineFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		ListView all = (ListView) host.findViewById(R.id.medicine_lv);
		Rx.waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() == 6);
		Rx.type(host, R.id.et_medicine_search, "honghua");
		ListView found = (ListView) host.findViewById(R.id.search_list);
		assertEquals(1, found.getAdapter().getCount());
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
