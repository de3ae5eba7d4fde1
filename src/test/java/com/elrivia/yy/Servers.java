package com.elrivia.yy;

import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.stubs.backend.BackendStub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * The stand-ins that tests talk to: the backend and the XMPP server (prosody with stubs/xmpp), each started
 * once per JVM on a free loopback port (kept in a system property, since each Robolectric sandbox has its
 * own statics).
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

	/** The XMPP stand-in's port; it checks passwords with the backend stand-in. */
	public static synchronized int xmppPort() throws Exception {
		String port = System.getProperty("yy.xmpp.port");
		if (port == null) {
			int p;
			try (ServerSocket s = new ServerSocket(0)) {
				p = s.getLocalPort();
			}
			ProcessBuilder pb = new ProcessBuilder("prosody", "--config",
					new File("stubs/xmpp/prosody.cfg.lua").getAbsolutePath(), "-F");
			pb.environment().put("YY_XMPP_PORT", String.valueOf(p));
			pb.environment().put("YY_XMPP_DATA", Files.createTempDirectory("xmpp").toString());
			pb.environment().put("YY_BACKEND_URL", backendUrl());
			pb.redirectErrorStream(true).redirectOutput(new File("target/prosody.log"));
			final Process proc = pb.start();
			Runtime.getRuntime().addShutdownHook(new Thread(proc::destroy));
			for (int i = 0; i < 100; i++) {
				try (Socket s = new Socket("127.0.0.1", p)) {
					break;
				} catch (Exception e) {
					Thread.sleep(100);
				}
			}
			port = String.valueOf(p);
			System.setProperty("yy.xmpp.port", port);
		}
		return Integer.parseInt(port);
	}

	/** Points the app at both stand-ins. */
	public static void useServers(AppContext app) throws Exception {
		useBackend(app);
		app.setProperty("xmpp.port", String.valueOf(xmppPort()));
	}

	/** Lets worker threads and the main looper run until cond holds (at most ~10 s). */
	public static void until(String what, BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out waiting for " + what, cond.getAsBoolean());
	}

	/**
	 * Signs out as the app does (prefs cleared, then the connection closed), so that no listener of this
	 * test signs in again; call it after a test that signed in through MsfService.
	 */
	public static void signOut(AppContext app) {
		com.elrivia.yy.ui.PreferencesUtils.clearSharePre(app);
		if (AppContext.xmppConnection != null) {
			AppContext.xmppConnection.disconnect();
			AppContext.xmppConnection = null;
		}
	}

	/** A plain Smack sign-in of tel on the XMPP stand-in with a fresh sign-in SMS code, as the app's first sign-in: "(code)mac". */
	public static org.jivesoftware.smack.XMPPConnection xmppLogin(AppContext app, String tel, String resource) throws Exception {
		org.jivesoftware.smack.ConnectionConfiguration config = new org.jivesoftware.smack.ConnectionConfiguration("127.0.0.1", xmppPort(), "yy.local");
		config.setSecurityMode(org.jivesoftware.smack.ConnectionConfiguration.SecurityMode.disabled);
		org.jivesoftware.smack.XMPPConnection conn = new org.jivesoftware.smack.XMPPConnection(config);
		conn.connect();
		app.sendSms(app, tel, "1");
		conn.login(tel, "(" + smsCode(tel, "1") + ")mac-" + tel, resource);
		return conn;
	}

	/** A new doctor (a new phone number each call), registered through the app's own calls with invitation D10001. */
	public static synchronized String newDoctor(AppContext app) throws Exception {
		long n = Long.getLong("yy.tel", 0) + 1;
		System.setProperty("yy.tel", String.valueOf(n));
		String tel = String.format("1350%07d", n);
		app.sendSms(app, tel, "1");
		assertTrue(app.registeredTwo(app, tel, "D10001", "1", smsCode(tel, "1")).getCode().equals("0000"));
		return tel;
	}

	/**
	 * Leaves the device as an earlier SMS sign-in of tel left it: its mac bound on the server, the prefs that
	 * WelcomeActivity and MsfService read, user.tel and user.stat.
	 */
	public static void signedInBefore(AppContext app, String tel) throws Exception {
		useServers(app);
		String mac = com.elrivia.yy.utils.PhoneManager.initializePhoneManager(app).getLocalMac().trim();
		app.sendSms(app, tel, "1");
		org.jivesoftware.smack.XMPPConnection bind = new org.jivesoftware.smack.XMPPConnection(
				new org.jivesoftware.smack.ConnectionConfiguration("127.0.0.1", xmppPort(), "yy.local"));
		bind.connect();
		bind.login(tel, "(" + smsCode(tel, "1") + ")" + mac, "bind");
		bind.disconnect();
		com.elrivia.yy.ui.PreferencesUtils.putSharePre(app, "username", tel);
		com.elrivia.yy.ui.PreferencesUtils.putSharePre(app, "sure_code", "sure");
		com.elrivia.yy.ui.PreferencesUtils.putSharePre(app, "mac", mac);
		app.setProperty("user.tel", tel);
		app.getUserState(app, tel, "1");
	}

	/** Signs tel in the way the app does at launch: MsfService's XMPP sign-in and pharmacopoeia sync. */
	public static void signIn(AppContext app, String tel) throws Exception {
		signedInBefore(app, tel);
		org.robolectric.Robolectric.buildService(com.elrivia.yy.service.MsfService.class).create().startCommand(0, 1);
		until("the XMPP sign-in", () -> AppContext.xmppConnection != null && AppContext.xmppConnection.isAuthenticated());
	}
}
