/*
 * Writes debug log lines tagged with the given class's simple name.
 */
package com.elrivia.yy.utils;

import android.util.Log;

public class LogUtils {

	public static void LOG_D(Class<?> cls, String msg) {
		Log.d(cls.getSimpleName(), msg);
	}
}
