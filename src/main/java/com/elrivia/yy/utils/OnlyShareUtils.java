package com.elrivia.yy.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

/**
 * 分享: hands text or an image to the apps the user picks (ACTION_SEND chooser).
 */
public class OnlyShareUtils {

	/** Shares text followed by url. The bitmap is not sent. */
	public static void shareNovel(Activity activity, Bitmap bitmap, String text, String url) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text + (url == null ? "" : url));
		activity.startActivity(Intent.createChooser(intent, "分享到"));
	}

	/** Shares the image (saved to the gallery first) with title and url as its text. */
	public static void shareImg(Activity activity, Bitmap bitmap, String title, String url) {
		String saved = null;
		try {
			saved = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, title, url);
		} catch (Exception e) {
			LogUtils.LOG_D(OnlyShareUtils.class, "image not saved: " + e);
		}
		if (TextUtils.isEmpty(saved)) {
			shareNovel(activity, bitmap, title + " ", url);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(saved));
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, title + " " + (url == null ? "" : url));
		activity.startActivity(Intent.createChooser(intent, "分享到"));
	}
}
