package com.elrivia.yy.chat;

import com.elrivia.yy.Servers;
import com.elrivia.yy.app.AppContext;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.Assume;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

/** The XMPP stand-in (prosody, stubs/xmpp) started once per JVM, and Smack sign-ins on it as the app signs in. */
final class XmppServer {
	private XmppServer() {
	}

	static synchronized int port() throws Exception {
		String port = System.getProperty("yy.xmpp.port");
		if (port == null) {
			File cfg = new File("stubs/xmpp/prosody.cfg.lua").getAbsoluteFile();
			Assume.assumeTrue("no XMPP stand-in in stubs/xmpp", cfg.isFile());
			int p;
			try (ServerSocket s = new ServerSocket(0)) {
				p = s.getLocalPort();
			}
			ProcessBuilder pb = new ProcessBuilder("prosody", "--config", cfg.getPath(), "-F");
			pb.environment().put("YY_XMPP_PORT", String.valueOf(p));
			pb.environment().put("YY_XMPP_DATA", Files.createTempDirectory("xmpp").toString());
			pb.environment().put("YY_BACKEND_URL", Servers.backendUrl());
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

	/** Signs tel in with a fresh sign-in SMS code, as the app's first sign-in does: "(code)mac". */
	static XMPPConnection login(AppContext app, String tel, String resource) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", port(), "yy.local");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection conn = new XMPPConnection(config);
		conn.connect();
		app.sendSms(app, tel, "1");
		conn.login(tel, "(" + Servers.smsCode(tel, "1") + ")mac-" + tel, resource);
		return conn;
	}
}
