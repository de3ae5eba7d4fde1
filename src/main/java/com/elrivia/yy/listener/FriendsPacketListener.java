/*
 * Handles presence packets one at a time. A subscribe request is approved, and a sender not yet in
 * the roster is added under MY_PATIENTS. Subscribe, unsubscribe and unsubscribed packets then fire
 * a constact_data_update broadcast. Failures are printed and dropped so that later packets are
 * still processed.
 */
package com.elrivia.yy.listener;

import android.app.Service;
import android.content.Intent;

import com.elrivia.yy.ui.XmppConnectionManager;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 好友状态监听（MsfService 登录后注册，只收 Presence）：患者请求加医生为好友时接受，
 * 并把患者加入“我的患者”分组（同时向患者发出订阅），然后通知联系人页刷新。
 */
public class FriendsPacketListener implements org.jivesoftware.smack.PacketListener {
	public static final String MY_PATIENTS = "我的患者";
	/**
	 * The service is used only to send the broadcasts.
	 */
	private final Service context;

	public FriendsPacketListener(Service context) {
		this.context = context;
	}

	@Override
	public void processPacket(Packet packet) {
		// Relies on the registered filter delivering only Presence packets; any other type would
		// throw ClassCastException here, before the try block.
		Presence presence = (Presence) packet;
		if (presence.getFrom() == null) {
			return;
		}
		// Dropping the resource part turns user@service/device into user@service, so the roster
		// lookup and the reply address match the roster's keys.
		String from = StringUtils.parseBareAddress(presence.getFrom());
		try {
			if (presence.getType() == Presence.Type.subscribe) {
				// Returns the live shared connection, or a new one that is not yet connected.
				XMPPConnection connection = XmppConnectionManager.getInstance().init();
				Presence subscribed = new Presence(Presence.Type.subscribed);
				subscribed.setTo(from);
				connection.sendPacket(subscribed);
				Roster roster = connection.getRoster();
				// An entry that already exists is not created again when the same patient
				// subscribes a second time.
				if (roster.getEntry(from) == null) {
					roster.createEntry(from, StringUtils.parseName(from), new String[] { MY_PATIENTS });
				}
				context.sendBroadcast(new Intent("constact_data_update"));
			} else if (presence.getType() == Presence.Type.unsubscribe
					|| presence.getType() == Presence.Type.unsubscribed) {
				context.sendBroadcast(new Intent("constact_data_update"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
