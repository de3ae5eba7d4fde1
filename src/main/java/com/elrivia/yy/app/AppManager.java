/*
 * Keeps one registry of open activities for the whole process, so that all of them can be finished
 * together, and checks whether a service with a given class name is running. Activities join the
 * stack through addActivity and leave it through removeActivity. An activity that is never removed
 * stays in the stack until finishAllActivity finishes it and clears the stack.
 */
package com.elrivia.yy.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 应用的界面栈与服务状态
 */
public class AppManager {
	/**
	 * Created when the class loads, so getAppManager never returns null and needs no lazy setup or
	 * locking.
	 */
	private static final AppManager instance = new AppManager();
	/**
	 * Stack extends Vector, so each add or remove call is synchronized on its own. The same
	 * activity can be added twice, and remove drops only its first occurrence.
	 */
	private final Stack<Activity> activityStack = new Stack<Activity>();

	public static AppManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	public void finishAllActivity() {
		// Loops over a copy so that any removeActivity call made while an activity is finishing
		// cannot break the loop's iterator.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			activity.finish();
		}
		// Cleared afterwards so no finished activity stays referenced, even when removeActivity is
		// never called for it.
		activityStack.clear();
	}

	/** className 的服务是否在运行 */
	public boolean isServiceWork(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 100 running services the system returns are checked, and the name must
		// equal the fully qualified class name exactly.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(100);
		for (ActivityManager.RunningServiceInfo info : services) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}
}
