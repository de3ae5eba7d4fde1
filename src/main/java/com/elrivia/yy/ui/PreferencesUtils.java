/*
 * Static wrappers over two private SharedPreferences files. One holds login data and is wiped as a
 * whole by clearSharePre. The other holds further data and is left alone by that wipe. Missing
 * keys read as an empty string or as false.
 */
package com.elrivia.yy.ui;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录信息保存在 SharePre 中（退出时清空），地区等资料保存在另一个 Sp 中
 */
public class PreferencesUtils {
	private static final String SHARE_PRE = "yy_user";
	private static final String SP = "yy_data";

	private static SharedPreferences pre(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static String getSharePreStr(Context context, String key) {
		return pre(context, SHARE_PRE).getString(key, "");
	}

	public static boolean getSharePreBoolean(Context context, String key) {
		return pre(context, SHARE_PRE).getBoolean(key, false);
	}

	public static void putSharePre(Context context, String key, String value) {
		// commit writes synchronously, so the value is stored when the call returns, at the cost
		// of blocking the calling thread briefly.
		pre(context, SHARE_PRE).edit().putString(key, value).commit();
	}

	/**
	 * Clears only the login file; values written by putStringSp are untouched.
	 */
	public static void clearSharePre(Context context) {
		pre(context, SHARE_PRE).edit().clear().commit();
	}

	public static String getStringSp(Context context, String key) {
		return pre(context, SP).getString(key, "");
	}

	public static void putStringSp(Context context, String key, String value) {
		pre(context, SP).edit().putString(key, value).commit();
	}
}
