/*
 * Reads and writes the session table, which holds one row for each (from, to) pair and keeps the
 * unread count as text in the dispose column. The constructor opens the writable database from the
 * shared DBHelper, and every method uses that one handle. A caller uses isContent to choose
 * between insertSession and updateSession. An update writes only the non-null fields and adds a
 * positive unread count to the stored one, while clearNotReadCount sets the count back to 0. The
 * list queries turn rows back into Session objects, newest first.
 */
package com.elrivia.yy.db;

import static com.elrivia.yy.db.DBcolumns.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.elrivia.yy.bean.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话dao：一行一个（对方 from，自己 to）。未读条数存在 session_isdispose 中。
 * 收到消息时 MsgListener 以 "1" 更新，随后消息列表以 "0" 再更新同一会话，所以更新时未读条数是累加的；
 * 打开会话时用 clearNotReadCount 清零。
 */
@SuppressWarnings("all")
public class SessionDao {

	/**
	 * The writable handle from DBHelper's shared instance, opened once in the constructor and used
	 * by every method.
	 */
	private SQLiteDatabase db;

	public SessionDao(Context context) {
		DBHelper dbHelper = DBHelper.getInstance(context);
		db = dbHelper.getWritableDatabase();
	}

	/** 是否已有这个会话 */
	public boolean isContent(String from, String to) {
		Cursor cursor = db.query(TABLE_SESSION, new String[] { SESSION_id }, SESSION_FROM + " = ? and " + SESSION_TO + " = ?",
				new String[] { from, to }, null, null, null);
		// Becomes true as soon as one matching row exists; it does not notice duplicate rows.
		boolean flag = cursor.moveToNext();
		cursor.close();
		return flag;
	}

	/** 插入会话，未读条数为空时记 0 */
	public long insertSession(Session session) {
		// Starts with only the non-null display fields; from, to and the count are then always
		// added on insert.
		ContentValues values = values(session);
		values.put(SESSION_FROM, session.getFrom());
		values.put(SESSION_TO, session.getTo());
		// count turns null, empty or non-numeric text into 0, so "3" is stored as "3" and both
		// null and "abc" are stored as "0".
		values.put(SESSION_ISDISPOSE, count(session.getNotReadCount()) + "");
		return db.insert(TABLE_SESSION, null, values);
	}

	/** 按（from，to）更新会话：为空的字段保留原值，未读条数加到原有的条数上 */
	public long updateSession(Session session) {
		ContentValues values = values(session);
		// A count of 0 or below, for example "0", null or "-1", leaves the stored count unchanged.
		// A positive count reads the stored value first and then writes the sum, so a stored "2"
		// plus "1" becomes "3".
		int add = count(session.getNotReadCount());
		if (add > 0) {
			values.put(SESSION_ISDISPOSE, (count(queryNotReadCount(session.getFrom(), session.getTo())) + add) + "");
		}
		// With no non-null field and no count to add, the method returns 0 without touching the
		// database, the same result as an update that matches no row.
		if (values.size() == 0) {
			return 0;
		}
		// Returns the number of rows changed, widened to long; this is 0 when no row has this
		// (from, to) pair.
		return db.update(TABLE_SESSION, values, SESSION_FROM + " = ? and " + SESSION_TO + " = ?",
				new String[] { session.getFrom(), session.getTo() });
	}

	/** 会话已读：未读条数清零 */
	public long clearNotReadCount(String from, String to) {
		ContentValues values = new ContentValues();
		values.put(SESSION_ISDISPOSE, "0");
		// Writes the text "0", which is the storage format that count reads back.
		return db.update(TABLE_SESSION, values, SESSION_FROM + " = ? and " + SESSION_TO + " = ?", new String[] { from, to });
	}

	/** 删除会话 */
	public long deleteSession(Session session) {
		return db.delete(TABLE_SESSION, SESSION_FROM + " = ? and " + SESSION_TO + " = ?",
				new String[] { session.getFrom(), session.getTo() });
	}

	/** 我的所有会话，最新的在前 */
	public List<Session> queryAllSessions(String to) {
		// Returns an empty list when the owner has no sessions.
		return query(SESSION_TO + " = ?", new String[] { to });
	}

	/** 按名字搜索我的会话 */
	public List<Session> searchSessions(String to, String key) {
		// The key is wrapped in % signs for a substring match, so % or _ inside the key also act
		// as wildcards. An empty key matches every row whose name is not null, and a null key
		// becomes the pattern "%null%".
		return query(SESSION_TO + " = ? and " + SESSION_FROM_NAME + " like ?", new String[] { to, "%" + key + "%" });
	}

	private List<Session> query(String selection, String[] args) {
		List<Session> list = new ArrayList<Session>();
		// Sorts by the time text in descending order, with the newer id winning ties. The order is
		// newest first only as far as the stored time strings sort as text.
		Cursor cursor = db.query(TABLE_SESSION, null, selection, args, null, null,
				SESSION_TIME + " desc, " + SESSION_id + " desc");
		while (cursor.moveToNext()) {
			Session s = new Session();
			// The null projection returns all columns, so each column is found by name rather than
			// by position.
			s.setFrom(cursor.getString(cursor.getColumnIndex(SESSION_FROM)));
			s.setTo(cursor.getString(cursor.getColumnIndex(SESSION_TO)));
			s.setFromName(cursor.getString(cursor.getColumnIndex(SESSION_FROM_NAME)));
			s.sethUrl(cursor.getString(cursor.getColumnIndex(SESSION_HURL)));
			// Passes the count through count, so callers always get digits: an empty or broken
			// value comes back as "0".
			s.setNotReadCount(count(cursor.getString(cursor.getColumnIndex(SESSION_ISDISPOSE))) + "");
			s.setContent(cursor.getString(cursor.getColumnIndex(SESSION_CONTENT)));
			s.setType(cursor.getString(cursor.getColumnIndex(SESSION_TYPE)));
			s.setTime(cursor.getString(cursor.getColumnIndex(SESSION_TIME)));
			s.setSex(cursor.getString(cursor.getColumnIndex(SESSION_SEX)));
			s.setAge(cursor.getString(cursor.getColumnIndex(SESSION_AGE)));
			list.add(s);
		}
		cursor.close();
		return list;
	}

	private String queryNotReadCount(String from, String to) {
		Cursor cursor = db.query(TABLE_SESSION, new String[] { SESSION_ISDISPOSE }, SESSION_FROM + " = ? and " + SESSION_TO + " = ?",
				new String[] { from, to }, null, null, null);
		// Returns null when no row exists, and count then treats that as 0.
		String n = cursor.moveToNext() ? cursor.getString(0) : null;
		cursor.close();
		return n;
	}

	/**
	 * Trims before parsing, so " 4 " gives 4; any value that cannot be parsed, including one too
	 * large for an int, gives 0.
	 */
	private static int count(String n) {
		try {
			return TextUtils.isEmpty(n) ? 0 : Integer.parseInt(n.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 会话中不为空的字段 */
	private static ContentValues values(Session session) {
		ContentValues values = new ContentValues();
		put(values, SESSION_FROM_NAME, session.getFromName());
		put(values, SESSION_HURL, session.gethUrl());
		put(values, SESSION_CONTENT, session.getContent());
		put(values, SESSION_TYPE, session.getType());
		put(values, SESSION_TIME, session.getTime());
		put(values, SESSION_SEX, session.getSex());
		put(values, SESSION_AGE, session.getAge());
		return values;
	}

	private static void put(ContentValues values, String column, String value) {
		if (value != null) {
			values.put(column, value);
		}
	}
}
