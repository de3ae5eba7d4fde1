/*
 * Hosts a MsgListener in tests the way a running service would. listen() creates this bare service
 * through Robolectric, builds the listener with the service's notification manager and registers
 * it on the shared connection. From then on, every chat created on that connection, local or
 * remote, gets the listener. It must be called after AppContext.xmppConnection is set and before
 * messages arrive.
 */
package com.elrivia.yy.chat;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.listener.MsgListener;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.robolectric.Robolectric;

/** A service to host MsgListener, attached to AppContext.xmppConnection as MsfService does. */
public class ChatHost extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		// Nothing binds to this service; it only serves as the listener's Context.
		return null;
	}

	static void listen() {
		final Service host = Robolectric.setupService(ChatHost.class);
		final MsgListener listener = new MsgListener(host,
				(NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE));
		AppContext.xmppConnection.getChatManager().addChatListener(new ChatManagerListener() {
			public void chatCreated(Chat chat, boolean local) {
				chat.addMessageListener(listener);
			}
		});
	}
}
