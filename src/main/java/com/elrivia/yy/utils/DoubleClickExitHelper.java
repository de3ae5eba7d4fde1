package com.elrivia.yy.utils;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.elrivia.yy.app.AppManager;

/**
 * 双击返回键退出: the first Back shows a hint, a second one within 2 seconds closes the app's screens.
 */
public class DoubleClickExitHelper {

	private final Activity mActivity;
	private long lastBackTime;

	public DoubleClickExitHelper(Activity activity) {
		mActivity = activity;
	}

	/** Handles Back (returns true); any other key is left to the caller (returns false). */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return false;
		long now = System.currentTimeMillis();
		if (now - lastBackTime < 2000) {
			AppManager.getAppManager().finishAllActivity();
			mActivity.finish();
		} else {
			lastBackTime = now;
			Toast.makeText(mActivity, "再按一次退出程序", Toast.LENGTH_SHORT).show();
		}
		return true;
	}
}
