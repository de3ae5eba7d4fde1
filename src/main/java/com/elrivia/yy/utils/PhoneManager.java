/*
 * Gives a device identifier: getLocalMac prefers the Wi-Fi MAC, then ANDROID_ID, then a fixed
 * all-zero MAC text, so callers never get null or empty.
 */
package com.elrivia.yy.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * 设备信息：本机的 MAC 用作登录时绑定的设备标识
 */
public class PhoneManager {
	private final Context context;

	private PhoneManager(Context context) {
		// Keeps the application context, so holding this object does not hold an activity.
		this.context = context.getApplicationContext();
	}

	public static PhoneManager initializePhoneManager(Context context) {
		return new PhoneManager(context);
	}

	/** 本机 WLAN MAC；取不到时用设备的 ANDROID_ID，不会为空 */
	public String getLocalMac() {
		String mac = null;
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifi != null) {
			WifiInfo info = wifi.getConnectionInfo();
			mac = info == null ? null : info.getMacAddress();
		}
		if (TextUtils.isEmpty(mac)) {
			mac = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return TextUtils.isEmpty(mac) ? "00:00:00:00:00:00" : mac;
	}
}
