/*
 * Exercises the income-detail screen without a server. After setup it checks the title, then feeds
 * a synthetic pull-down gesture to the pull-to-refresh list. It expects a refreshed toast and
 * refreshing to have ended, then checks that the back icon finishes the activity.
 */
package com.elrivia.yy.sched;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elrivia.yy.R;
import com.elrivia.yy.activity.PaymentDetailsActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** PaymentDetailsActivity (opened by nothing) as its code has it: no server call; a pull down toasts and ends. */
@RunWith(RobolectricTestRunner.class)
public class PaymentDetailsTest {

	@Test
	public void pullDownSaysRefreshed() throws Exception {
		PaymentDetailsActivity p = Robolectric.setupActivity(PaymentDetailsActivity.class);
		assertEquals("收入明细", SchedTestBase.text(p, R.id.title_txt));
		View list = p.findViewById(R.id.listview);
		long now = SystemClock.uptimeMillis();
		// The finger goes down at y=10, moves to 40, 100 and 400, and lifts at 400, all at x=100:
		// a 390-pixel downward drag. Every event shares one timestamp.
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 40},
				{MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, e[0], 100, e[1], 0));
		}
		assertEquals("刷新完成", ShadowToast.getTextOfLatestToast());
		// isRefreshing is read right after the gesture, so refreshing must already have ended by
		// then.
		assertEquals(false, ((PullToRefreshListView) list).isRefreshing()); // the spinner ends
		p.findViewById(R.id.left_icon).performClick();
		assertEquals(true, p.isFinishing());
	}
}
