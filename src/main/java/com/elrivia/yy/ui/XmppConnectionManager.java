/*
 * Keeps one process-wide connection behind the synchronized init, and builds a new one from
 * trimmed AppContext settings, or from the defaults when those are blank. Host, port and service
 * name are read only when a connection is created, so changed settings take effect once the old
 * connection is gone.
 */
package com.elrivia.yy.ui;

import com.elrivia.yy.app.AppContext;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;

/**
 * 聊天服务器连接：全应用共用一个连着的 XMPPConnection。
 * 地址、端口、服务名取自 AppContext 属性 xmpp.host / xmpp.port / xmpp.service，
 * 没有设置时用本机 127.0.0.1:5222、yy.local。连接由调用方 connect() 和 login()。
 */
public class XmppConnectionManager {
	public static final String DEFAULT_HOST = "127.0.0.1";
	public static final int DEFAULT_PORT = 5222;
	public static final String DEFAULT_SERVICE = "yy.local";

	/**
	 * Created eagerly. Its connection field is the state shared across the app and is replaced
	 * only inside init.
	 */
	private static final XmppConnectionManager INSTANCE = new XmppConnectionManager();
	/** 由 AppContext.onCreate 设置；为 null 时用默认值 */
	private static AppContext appContext;

	private XMPPConnection connection;

	private XmppConnectionManager() {
	}

	public static XmppConnectionManager getInstance() {
		return INSTANCE;
	}

	public static void setAppContext(AppContext context) {
		appContext = context;
	}

	/**
	 * 返回共用的连接：还连着时就是它，否则（第一次、退出登录或断线后）按设置新建一个，
	 * 以免断开的旧连接在 connect() 时又用上一位用户自动登录。连着却没登录上的（登录被拒后 Smack 不能再在它上面登录）
	 * 先断开再新建。不连接、不抛异常、不为 null
	 */
	public synchronized XMPPConnection init() {
		if (connection != null && connection.isConnected() && !connection.isAuthenticated()) {
			connection.disconnect();
		}
		// Settings are read only here, so a connection that stays connected keeps the host it was
		// built with.
		if (connection == null || !connection.isConnected()) {
			ConnectionConfiguration config = new ConnectionConfiguration(getHost(), getPort(), getServiceName());
			// TLS is disabled, and Smack may reconnect on its own after the connection drops.
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			config.setReconnectionAllowed(true);
			connection = new XMPPConnection(config);
		}
		return connection;
	}

	/** 聊天服务名，用户的 JID 为 uid + "@" + 服务名 */
	public String getServiceName() {
		return setting("xmpp.service", DEFAULT_SERVICE);
	}

	public String getHost() {
		return setting("xmpp.host", DEFAULT_HOST);
	}

	public int getPort() {
		try {
			// A non-numeric value such as "abc" falls back to the default port instead of
			// throwing.
			return Integer.parseInt(setting("xmpp.port", String.valueOf(DEFAULT_PORT)).trim());
		} catch (NumberFormatException e) {
			return DEFAULT_PORT;
		}
	}

	private static String setting(String key, String defaultValue) {
		String value = appContext == null ? null : appContext.getProperty(key);
		// Blank or whitespace-only values count as unset; any other value is trimmed, so " host "
		// becomes "host".
		return value == null || value.trim().length() == 0 ? defaultValue : value.trim();
	}
}
