package com.elrivia.yy.chat;

import com.elrivia.yy.Servers;
import com.elrivia.yy.app.AppContext;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;


/** Smack sign-ins on the XMPP stand-in (Servers.xmppPort) as the app signs in. */
final class XmppServer {
	private XmppServer() {
	}

	/** Signs tel in with a fresh sign-in SMS code, as the app's first sign-in does: "(code)mac". */
	static XMPPConnection login(AppContext app, String tel, String resource) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", Servers.xmppPort(), "yy.local");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection conn = new XMPPConnection(config);
		conn.connect();
		app.sendSms(app, tel, "1");
		conn.login(tel, "(" + Servers.smsCode(tel, "1") + ")mac-" + tel, resource);
		return conn;
	}
}
