package com.elrivia.yy.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 图片路径与压缩
 */
public class ImageUtils {

	/** Longest side of a bitmap made by compressPath. */
	private static final int MAX_SIDE = 800;

	/** The file path of a file:// Uri, null for any other Uri. */
	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
		if (uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/** The file path of a media content Uri (its _data column), null when it has none. */
	public static String getAbsoluteImagePath(Activity context, Uri uri) {
		return queryData(context, uri);
	}

	/** The file path of a picked or taken image; "" when it cannot be found. */
	public static String getImagePath(Uri uri, Activity context) {
		return getPath(context, uri);
	}

	/** The file path of a file:// or content:// Uri; "" when it cannot be found. */
	public static String getPath(Context context, Uri uri) {
		if (uri == null)
			return "";
		String path = getAbsolutePathFromNoStandardUri(uri);
		if (path == null)
			path = queryData(context, uri);
		return path == null ? "" : path;
	}

	private static String queryData(Context context, Uri uri) {
		if (uri == null)
			return null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null,
					null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			LogUtils.LOG_D(ImageUtils.class, "no path for " + uri + ": " + e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	/** Decodes the image file scaled down so that its longest side is at most 800 px; null if unreadable. */
	public static Bitmap compressPath(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
