package com.elrivia.yy.chat;

import com.elrivia.yy.Servers;
import com.elrivia.yy.app.AppContext;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.elrivia.yy.listener.MsgListener;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.robolectric.Robolectric;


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

	public static class Host extends Service {
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
	}

	/** Attaches MsgListener to AppContext.xmppConnection as MsfService does. */
	static void listen() {
		final Service host = Robolectric.setupService(Host.class);
		final MsgListener listener = new MsgListener(host,
				(NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE));
		AppContext.xmppConnection.getChatManager().addChatListener(new ChatManagerListener() {
			public void chatCreated(Chat chat, boolean local) {
				chat.addMessageListener(listener);
			}
		});
	}
}
