/*
 * Static helpers that show a toast message for either the platform's short duration or its long
 * duration.
 */
package com.elrivia.yy.ui;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	public static void showShortToast(Context context, String message){
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
	
	public static void showLongToast(Context context, String message){
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
