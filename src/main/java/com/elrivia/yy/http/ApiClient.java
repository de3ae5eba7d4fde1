/*
 * Sends form-encoded POST requests and returns each reply body decoded as UTF-8. upload turns
 * bitmaps into extra name/value pairs and then hands everything to post, and getPrescriptionList
 * is a thin wrapper over post. The server base and the logged-in phone number are read from
 * AppContext on every call, so a change takes effect on the next request.
 */
package com.elrivia.yy.http;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import com.elrivia.yy.app.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * 服务器接口：每个接口是 POST {api.url}{接口名}，参数为表单，返回 JSON。
 * 登录后的手机号作为 user 参数随每个请求发送。
 */
public class ApiClient {
	/** AppContext 中保存服务器地址的属性 */
	public static final String URL_PROPERTY = "api.url";
	public static final String DEFAULT_URL = "http://127.0.0.1:8088/";
	private static final int TIMEOUT = 15000;

	public String post(AppContext context, String method, String... nameValues) throws IOException {
		StringBuilder body = new StringBuilder();
		// Read fresh for every call. When it is empty, the body starts with the first caller pair
		// instead.
		String user = context.getProperty("user.tel");
		if (!TextUtils.isEmpty(user)) {
			body.append("user=").append(URLEncoder.encode(user, "UTF-8"));
		}
		// nameValues alternates name and value. An odd trailing name is dropped, and a pair with a
		// null value is skipped entirely: ("a","1","b",null) sends only a=1. Names go out without
		// URL-encoding.
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			if (nameValues[i + 1] == null) {
				continue;
			}
			// The ampersand goes before every pair except the first one written, whether that
			// first pair is user or a caller pair.
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(nameValues[i]).append('=').append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
		}
		String base = context.getProperty(URL_PROPERTY);
		// The base is joined to the method name as-is, so a base without a trailing slash runs
		// straight into the method name.
		HttpURLConnection conn = (HttpURLConnection) new URL((TextUtils.isEmpty(base) ? DEFAULT_URL : base) + method).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200 becomes an IOException carrying the method name and the
			// code. The finally block still disconnects.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(method + ": HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// The loop ends when read returns -1 at the end of the stream. The reply is built in
			// memory and decoded only once it is complete.
			for (int n; (n = in.read(buf)) > 0;) {
				reply.write(buf, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/** 图片以 JPEG 的 Base64 作为参数 image0、image1… 上传 */
	public String upload(AppContext context, String method, List<Bitmap> images, String... nameValues) throws IOException {
		// Each image adds two slots after the caller's pairs: a name, then a Base64 value. For
		// example, 2 caller pairs (4 strings) and 3 images give an array of 4 + 6 = 10.
		String[] all = new String[nameValues.length + images.size() * 2];
		System.arraycopy(nameValues, 0, all, 0, nameValues.length);
		for (int i = 0; i < images.size(); i++) {
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			// JPEG at quality 85, encoded with NO_WRAP so the value has no line breaks and stays a
			// single form field.
			images.get(i).compress(Bitmap.CompressFormat.JPEG, 85, jpeg);
			all[nameValues.length + i * 2] = "image" + i;
			all[nameValues.length + i * 2 + 1] = Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP);
		}
		return post(context, method, all);
	}

	/** 处方列表 */
	public String getPrescriptionList(AppContext context, String pageIndex, String pageSize) throws IOException {
		return post(context, "getPrescriptionList", "pageIndex", pageIndex, "pageSize", pageSize);
	}
}
