package com.elrivia.yy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.elrivia.yy.activity.AddFriendActivity;
import com.elrivia.yy.activity.MainActivity;
import com.elrivia.yy.app.AppContext;

import org.jivesoftware.smack.RosterGroup;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The main screen's 患者 tab as a doctor uses it (signed in on the chat server as AppContext.xmppConnection). */
public final class PatientsTab {
	private PatientsTab() {
	}

	/** Adds the patient of phone tel: 患者 tab → + → the number → 添加; waits for 我的患者 to hold tel, then back to 消息. */
	public static void add(MainActivity main, String tel) throws Exception {
		main.findViewById(R.id.main_tab_constacts).performClick();
		plus(main.getWindow().getDecorView()).performClick();
		AddFriendActivity a = Robolectric.buildActivity(AddFriendActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		((EditText) a.findViewById(R.id.search_key)).setText(tel);
		a.findViewById(R.id.tianjia).performClick();
		Servers.until("the patient added", a::isFinishing);
		assertEquals("邀请已发送", ShadowToast.getTextOfLatestToast());
		String jid = tel + "@" + AppContext.xmppConnection.getServiceName();
		Servers.until(tel + " in 我的患者", () -> {
			RosterGroup g = AppContext.xmppConnection.getRoster().getGroup("我的患者");
			return g != null && g.contains(jid);
		});
		main.findViewById(R.id.main_tab_msgs).performClick();
	}

	/** The title bar's shown "+" button. */
	private static View plus(View v) {
		if (v instanceof Button && v.isShown() && "+".equals(((Button) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = plus(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
