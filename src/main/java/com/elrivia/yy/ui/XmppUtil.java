/*
 * Static helpers over a Smack roster and chat manager: making and reading groups, moving one
 * contact into or out of a group, and sending one text message. The two move methods block the
 * calling thread for up to about five seconds while they poll the local roster for the server's
 * update, so they belong off the UI thread.
 */
package com.elrivia.yy.ui;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天服务器上的分组与消息
 */
public class XmppUtil {

	/** 新建分组；已有时也返回 true */
	public static boolean addGroup(Roster roster, String groupName) {
		try {
			// Checking first leaves an existing group as it is. Any exception is printed and
			// reported as false.
			if (roster.getGroup(groupName) == null) {
				roster.createGroup(groupName);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 分组中的好友 */
	public static List<RosterEntry> getEntriesByGroup(Roster roster, String groupName) {
		List<RosterEntry> list = new ArrayList<RosterEntry>();
		RosterGroup group = roster.getGroup(groupName);
		if (group != null) {
			// The entries are copied into a new list that callers may change freely. An unknown
			// group gives an empty list, not null.
			list.addAll(group.getEntries());
		}
		return list;
	}

	/** 所有分组（可修改的列表） */
	public static List<RosterGroup> getGroups(Roster roster) {
		return new ArrayList<RosterGroup>(roster.getGroups());
	}

	/**
	 * 把好友加入分组；好友还不在名单中时先加入名单。等服务器推回新的名单再返回：
	 * 名单的修改都以本地副本为准，紧接着的移出分组要看到这次加入才不会把它丢掉。
	 */
	public static void addUserToGroup(String userJid, String groupName, XMPPConnection connection) {
		Roster roster = connection.getRoster();
		RosterGroup group = roster.getGroup(groupName);
		if (group == null) {
			group = roster.createGroup(groupName);
		}
		RosterEntry entry = roster.getEntry(userJid);
		try {
			if (entry == null) {
				// A contact not yet in the roster is created directly inside the group, with no
				// nickname.
				roster.createEntry(userJid, null, new String[] { groupName });
			} else if (!group.contains(entry)) {
				group.addEntry(entry);
			}
		} catch (XMPPException e) {
			e.printStackTrace();
		}
		// Polls every 50 ms, at most 100 times, which is roughly 5 s. It stops as soon as the
		// local group lists the JID. A timeout or an interrupt returns without reporting anything.
		for (int i = 0; i < 100 && !group.contains(userJid); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** 把好友移出分组；同样等服务器推回名单再返回，紧接着的加入分组才不会把旧分组带回去 */
	public static void removeUserFromGroup(String userJid, String groupName, XMPPConnection connection) {
		Roster roster = connection.getRoster();
		RosterGroup group = roster.getGroup(groupName);
		RosterEntry entry = roster.getEntry(userJid);
		// When the group or the entry is unknown, or the entry is not in the group, it returns at
		// once without waiting.
		if (group != null && entry != null && group.contains(entry)) {
			try {
				group.removeEntry(entry);
			} catch (XMPPException e) {
				e.printStackTrace();
			}
			// The same wait of up to 100 polls at 50 ms each, until the group no longer lists the
			// JID.
			for (int i = 0; i < 100 && group.contains(userJid); i++) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/** 给 toUid 发一条消息 */
	public static void sendMessage(XMPPConnection connection, String content, String toUid) throws XMPPException {
		// toUid is a bare user name; the full address is built as toUid@ the connection's service
		// name.
		Chat chat = connection.getChatManager().createChat(toUid + "@" + connection.getServiceName(), null);
		chat.sendMessage(content);
	}
}
