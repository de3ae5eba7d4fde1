package com.elrivia.yy;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import com.elrivia.yy.ui.*;
import com.elrivia.yy.view.*;
import com.elrivia.yy.utils.*;
import com.umeng.update.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class ViewsSmokeTest {
	@Test
	public void views() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshListView lv = new PullToRefreshListView(a);
		lv.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, new String[]{"a","b"}));
		assertEquals(3, lv.getCount());
		final int[] refreshed = {0};
		lv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() { public void onRefresh() { refreshed[0]++; } });
		lv.measure(android.view.View.MeasureSpec.makeMeasureSpec(300, 1073741824), android.view.View.MeasureSpec.makeMeasureSpec(600, 1073741824));
		lv.layout(0, 0, 300, 600);
		lv.onTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 10, 10, 0));
		lv.onTouchEvent(android.view.MotionEvent.obtain(0, 10, 2, 10, 500, 0));
		lv.onTouchEvent(android.view.MotionEvent.obtain(0, 20, 1, 10, 500, 0));
		assertEquals(1, refreshed[0]);
		lv.onRefreshComplete("x");
		CustomListView cl = new CustomListView(a);
		cl.setCanRefresh(false);
		cl.onRefreshComplete();
		TitleBarView t = new TitleBarView(a);
		t.setCommonTitle(0, 0, 8, 0, 8);
		t.setText("hi");
		FlowLayout f = new FlowLayout(a);
		for (int i = 0; i < 5; i++) { TextView tv = new TextView(a); tv.setText("item " + i); f.addView(tv); }
		f.measure(android.view.View.MeasureSpec.makeMeasureSpec(100, android.view.View.MeasureSpec.EXACTLY), 0);
		f.layout(0, 0, 100, f.getMeasuredHeight());
		new MyLetterSortView(a); new ClearEditText(a).setText("x"); new CircleImageView(a); new FennelinSwitchButton(a).checkedChangeRight();
		new MyListView(a); new ObservableScrollView(a); new IphoneTreeView(a);
		assertEquals("星期一", DateUtil.getDayOfWeek("1"));
		assertEquals("星期日", DateUtil.getDayOfWeek("7"));
		assertEquals("星期一", DateUtil.getDayOfWeek("2024-01-01"));
		assertEquals("jpg", FileUtils.getFileFormat("/a/b.c/x.jpg"));
		assertEquals("", FileUtils.getFileFormat("/a/b.c/x"));
		assertEquals(4, StringUtils.toInt(4));
		assertEquals(0, StringUtils.toInt(null));
		final int[] st = {-1};
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() { public void onUpdateReturned(int s, UpdateResponse r) { st[0] = s; } });
		UmengUpdateAgent.update(a);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, st[0]);
		assertEquals(5, ExpressionUtil.prase(a, new TextView(a), "hello").length());
		OnlyShareUtils.shareNovel(a, null, "code ", "");
		assertNotNull(Shadows.shadowOf(a).getNextStartedActivity());
		net.tsz.afinal.FinalBitmap.create(a).configLoadingImage(android.R.drawable.ic_menu_close_clear_cancel).display(new android.widget.ImageView(a), "");
	}
}
