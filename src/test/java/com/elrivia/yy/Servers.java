package com.elrivia.yy;

import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.stubs.backend.BackendStub;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The stand-ins that tests talk to: the backend, started once per JVM on a free loopback port
 * (kept in a system property, since each Robolectric sandbox has its own statics).
 */
public final class Servers {
	private Servers() {
	}

	public static synchronized String backendUrl() {
		String url = System.getProperty("yy.backend.url");
		if (url == null) {
			try {
				url = "http://127.0.0.1:" + BackendStub.start(0).getPort() + "/";
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("yy.backend.url", url);
		}
		return url;
	}

	/** Points the app at the backend stand-in. */
	public static void useBackend(AppContext app) {
		app.setProperty("api.url", backendUrl());
	}

	/** A stand-in call the app never makes: GET /_stub/{call}?{query}. */
	public static String stub(String call, String query) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(backendUrl() + "_stub/" + call + "?" + query).openConnection();
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		}
	}

	/** The SMS code the stand-in's gateway last sent to tel for type. */
	public static String smsCode(String tel, String type) throws Exception {
		return stub("sms", "tel=" + tel + "&type=" + type);
	}
}
