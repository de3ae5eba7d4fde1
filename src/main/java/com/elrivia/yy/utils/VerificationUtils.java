/*
 * Checks a phone number's pattern, and whether an EditText is blank, in which case it warns and
 * focuses it.
 */
package com.elrivia.yy.utils;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

public class VerificationUtils {

	/** 11 位手机号 */
	public static boolean isMobileNO(String mobiles) {
		// A 1, then a digit from 3 to 9, then nine more digits; 12345678901 fails on its second
		// digit.
		return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
	}

	/** 输入框为空时提示 msg 并让它获得焦点 */
	public static boolean isNull(EditText editText, String msg) {
		if (TextUtils.isEmpty(editText.getText().toString().trim())) {
			Toast.makeText(editText.getContext(), msg, Toast.LENGTH_SHORT).show();
			editText.requestFocus();
			return true;
		}
		return false;
	}
}
