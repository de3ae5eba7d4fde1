/*
 * Reads and writes one-to-one chat rows in table_msg and broadcast rows in table_mass_msg through
 * a single SQLiteDatabase taken from the DBHelper singleton, so every instance works on the same
 * open database. Insert methods copy Msg getters into ContentValues. Query methods run
 * parameterised SQL, walk the Cursor, copy each column back into a new Msg and close the cursor
 * before returning. Conversation lookups filter on an exact msg_from/msg_to pair, so the other
 * direction of a chat needs a second call with the ids swapped. Methods that return lists prepend
 * each row, which reverses the SQL order.
 */
package com.elrivia.yy.db;

import static com.elrivia.yy.db.DBcolumns.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.elrivia.yy.bean.Msg;

import java.util.ArrayList;

@SuppressWarnings("all")
/**
 * 聊天消息dao
 */
public class ChatMsgDao {
	
	/**
	 * Writable handle from the shared DBHelper. It is not closed here, and every method below runs
	 * on it synchronously on the caller's thread.
	 */
	private SQLiteDatabase db;
	
	
	/**
	 * Opens the qq_byl database, or creates it on first use. DBHelper.onCreate runs at that point
	 * if the database file does not exist yet.
	 */
	public ChatMsgDao(Context context) {
		DBHelper dbHelper = DBHelper.getInstance(context);
		db = dbHelper.getWritableDatabase();
	}
	
	public ChatMsgDao(Context context,int version) {
		DBHelper dbHelper = DBHelper.getInstance(context);
		db = dbHelper.getWritableDatabase();
	}
	
	/**
	 * 插入群发消息到数据库 
	 * @param msg
	 * @return 插入消息的id 
	 */
	public int insertMassMsg(Msg msg){
		// Only the six broadcast columns are written. mass_msg_id is assigned by the autoincrement
		// primary key.
		ContentValues values = new ContentValues();
		values.put(MASS_MSG_FROM, msg.getFromUser());
		values.put(MASS_MSG_TO, msg.getToUser());
		values.put(MASS_MSG_TYPE, msg.getType());
		values.put(MASS_MSG_CONTENT, msg.getContent());
		values.put(MASS_MSG_DATE, msg.getDate());
		values.put(MASS_MSG_IMG_URL, msg.getMass_msg_img_url());
		// SQLiteDatabase.insert returns the new row id as a long, or -1 when the insert fails. The
		// cast to int keeps -1 as -1.
		int msgid = (int) db.insert(TABLE_MASS_MSG, null, values);
		return msgid;
	}
	
	/**
	 * 插入消息到数据库
	 * @param msg
	 * @return 插入消息的id 
	 */
	public int insert(Msg msg){
		ContentValues values = new ContentValues();
		values.put(MSG_FROM, msg.getFromUser());
		values.put(MSG_TO, msg.getToUser());
		values.put(MSG_TYPE, msg.getType());
		values.put(MSG_CONTENT, msg.getContent());
		// isComing is an int and goes into the integer column msg_iscoming; every other field is
		// stored as text.
		values.put(MSG_ISCOMING, msg.getIsComing());
		values.put(MSG_DATE, msg.getDate());
		values.put(MSG_ISREADED, msg.getIsReaded());
		values.put(MSG_BAK1, msg.getBak1());
		values.put(MSG_BAK2, msg.getBak2());
		values.put(MSG_BAK3, msg.getBak3());
		values.put(MSG_BAK4, msg.getBak4());
		values.put(MSG_BAK5, msg.getBak5());
		values.put(MSG_BAK6, msg.getBak6());
		// The row id returned by insert is discarded here.
		db.insert(TABLE_MSG, null, values);
		
		// The id returned is the largest msg_id in the whole table, read by queryTheLastMsgId. It
		// is -1 only when table_msg holds no rows.
		int msgid = queryTheLastMsgId();
		return msgid;
	}
	
	/**更新某人对我的所有信息为已读**/
	public long updateMsgToRead(String user_id,String friend_id){
		ContentValues values = new ContentValues();
		// The read flag is only added when both ids are non-empty. msg_isreaded is a text column,
		// so the stored value is the string "1".
		if(!TextUtils.isEmpty(user_id) && !TextUtils.isEmpty(friend_id)){
			values.put(MSG_ISREADED, "1");
		}
		
		// Matches messages whose sender is user_id and receiver is friend_id, in that direction
		// only. The return value is the number of rows changed.
		long row = db.update(TABLE_MSG, values, MSG_FROM+" = ? and "+MSG_TO+" = ?", new String[]{user_id,friend_id});
		return row;
	}
	/**
	 * 删除表中数据
	 */
	public void deleteTableData(){
		// The SQLiteDatabase is shared by every DAO built from DBHelper.getInstance, so it stays open.
		db.delete(TABLE_MSG, null, null);
	}
	
	/**
	 * 删除一行数据
	 * msgid 
	 */
	public long deleteMsgById(int msgid){
		// msgid is passed as a string bind argument and compared against the integer msg_id key.
		// The result is the count of deleted rows, 0 when none matched.
		long row = db.delete(TABLE_MSG, MSG_ID+" = ?", new String[]{msgid+""});
		return row;
	}
	
	/**
	 * 根据发件人的id和收件人的id查询十五条信息
	 * @param from_id 
	 * @param to_id 
	 * @param count 偏移量
	 * @return msg
	 */
	public ArrayList<Msg> queryMsg(String from_id,String to_id,int count){
		ArrayList<Msg> list = new ArrayList<Msg>();
		// Rows are ordered newest id first and paged with limit offset,count: the first ? is the
		// offset and the second is the page size of 15. For example, count 0 returns the 1st to
		// 15th newest rows for the pair, and count 15 returns the 16th to 30th.
		String sql ="select * from "+TABLE_MSG+" where "+MSG_FROM+"=? and "+MSG_TO+"=? order by "+MSG_ID+" desc  limit ?,?";
		String[] selectionArgs = {from_id,to_id,String.valueOf(count),"15"};
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		while(cursor.moveToNext()){
			Msg msg = new Msg();
			int msgid = cursor.getInt(cursor.getColumnIndex(MSG_ID));
			String from = cursor.getString(cursor.getColumnIndex(MSG_FROM));
			String to = cursor.getString(cursor.getColumnIndex(MSG_TO));
			String type = cursor.getString(cursor.getColumnIndex(MSG_TYPE));
			String content = cursor.getString(cursor.getColumnIndex(MSG_CONTENT));
			int iscoming = cursor.getInt(cursor.getColumnIndex(MSG_ISCOMING));
			String date = cursor.getString(cursor.getColumnIndex(MSG_DATE));
			String isreaded = cursor.getString(cursor.getColumnIndex(MSG_ISREADED));
			String bak1 = cursor.getString(cursor.getColumnIndex(MSG_BAK1));
			String bak2 = cursor.getString(cursor.getColumnIndex(MSG_BAK2));
			String bak3 = cursor.getString(cursor.getColumnIndex(MSG_BAK3));
			String bak4 = cursor.getString(cursor.getColumnIndex(MSG_BAK4));
			String bak5 = cursor.getString(cursor.getColumnIndex(MSG_BAK5));
			String bak6 = cursor.getString(cursor.getColumnIndex(MSG_BAK6));
			
			msg.setMsgId(msgid);
			msg.setFromUser(from);
			msg.setToUser(to);
			msg.setType(type);
			msg.setContent(content);
			msg.setIsComing(iscoming);
			msg.setDate(date);
			msg.setIsReaded(isreaded);
			msg.setBak1(bak1);
			msg.setBak2(bak2);
			msg.setBak3(bak3);
			msg.setBak4(bak4);
			msg.setBak5(bak5);
			msg.setBak6(bak6);
			// Inserting at index 0 reverses the descending cursor, so the page comes back oldest
			// first. A short or empty page yields fewer entries or none.
			list.add(0, msg);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * 查询和某人的聊天的最后一条信息的时间
	 * 
	 * @return
	 */
	public String queryTheLastMsgDate(String my_id,String friend_id){
		// msg_date is a text column, so ordering is by string comparison. The result is the last
		// string in sort order, which matches time order only when every stored date uses the same
		// fixed-width format.
		String sql ="select "+MSG_DATE+" from "+TABLE_MSG+" where "+MSG_FROM+"=? and "+MSG_TO+"=? order by "+MSG_DATE+" desc  limit 1";
		String[] selectionArgs = {my_id,friend_id};
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		
		// Stays "" when the pair has no messages. With limit 1 the loop body runs at most once.
		String date = "";
		while(cursor.moveToNext()){
			date = cursor.getString(cursor.getColumnIndex((MSG_DATE)));
		}
		cursor.close();
		return date;
	}
	
	/**
	 * 查询和某人聊天的第一条信息的时间
	 * @return
	 */
	public String queryTheFirstMsgDate(String my_id,String friend_id){
		// Same query as queryTheLastMsgDate with ascending order, so it returns the smallest
		// msg_date string for the pair, or "" when there is none.
		String sql ="select "+MSG_DATE+" from "+TABLE_MSG+" where "+MSG_FROM+"=? and "+MSG_TO+"=? order by "+MSG_DATE+" asc  limit 1";
		String[] selectionArgs = {my_id,friend_id};
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		
		String date = "";
		while(cursor.moveToNext()){
			date = cursor.getString(cursor.getColumnIndex((MSG_DATE)));
		}
		cursor.close();
		return date;
	}
	
	/**
	 * 根据发件人的id和收件人的和时间 查询历史信息
	 * @param from_id 
	 * @param to_id 
	 * @param date
	 * @return msg
	 */
	public ArrayList<Msg> queryHistoryMsg(String from_id,String to_id,String date){
		ArrayList<Msg> list = new ArrayList<Msg>();
		String sql ="select * from "+TABLE_MSG+" where "+MSG_FROM+"=? and "+MSG_TO+"=? and "+MSG_DATE+" like ? order by "+MSG_ID+" desc";
		// The date is used as a prefix pattern (msg_date LIKE date%), so a shorter argument
		// matches a wider range of messages. A % or _ inside date also acts as a wildcard.
		String[] selectionArgs = {from_id,to_id,date+"%"};
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		while(cursor.moveToNext()){
			Msg msg = new Msg();
			int msgid = cursor.getInt(cursor.getColumnIndex(MSG_ID));
			String from = cursor.getString(cursor.getColumnIndex(MSG_FROM));
			String to = cursor.getString(cursor.getColumnIndex(MSG_TO));
			String type = cursor.getString(cursor.getColumnIndex(MSG_TYPE));
			String content = cursor.getString(cursor.getColumnIndex(MSG_CONTENT));
			int iscoming = cursor.getInt(cursor.getColumnIndex(MSG_ISCOMING));
			String msg_date = cursor.getString(cursor.getColumnIndex(MSG_DATE));
			String isreaded = cursor.getString(cursor.getColumnIndex(MSG_ISREADED));
			String bak1 = cursor.getString(cursor.getColumnIndex(MSG_BAK1));
			String bak2 = cursor.getString(cursor.getColumnIndex(MSG_BAK2));
			String bak3 = cursor.getString(cursor.getColumnIndex(MSG_BAK3));
			String bak4 = cursor.getString(cursor.getColumnIndex(MSG_BAK4));
			String bak5 = cursor.getString(cursor.getColumnIndex(MSG_BAK5));
			String bak6 = cursor.getString(cursor.getColumnIndex(MSG_BAK6));
			
			msg.setMsgId(msgid);
			msg.setFromUser(from);
			msg.setToUser(to);
			msg.setType(type);
			msg.setContent(content);
			msg.setIsComing(iscoming);
			msg.setDate(msg_date);
			msg.setIsReaded(isreaded);
			msg.setBak1(bak1);
			msg.setBak2(bak2);
			msg.setBak3(bak3);
			msg.setBak4(bak4);
			msg.setBak5(bak5);
			msg.setBak6(bak6);
			// Rows arrive newest id first and are prepended, so the result is in ascending id
			// order. Unlike queryMsg, there is no paging limit.
			list.add(0, msg);
		}
		cursor.close();
		return list;
	}
	
	/**
	 *  根据发件人的id查询所有群发消息
	 * @param user_id 
	 * @return msg
	 */
	public ArrayList<Msg> queryMassMsg(String user_id){
		ArrayList<Msg> list = new ArrayList<Msg>();
		// The order by clause is carried inside the selection string, which SQLiteDatabase.query
		// places after WHERE. The SQL therefore reads mass_msg_from = ? order by mass_msg_date
		// asc.
		Cursor cursor = db.query(TABLE_MASS_MSG, new String[]{"*"}, MASS_MSG_FROM+" = ? order by "+MASS_MSG_DATE+" asc", new String[]{user_id}, null, null, null);
		while(cursor.moveToNext()){
			Msg msg = new Msg();
			int msgid = cursor.getInt(cursor.getColumnIndex(MASS_MSG_ID));
			String from = cursor.getString(cursor.getColumnIndex(MASS_MSG_FROM));
			String to = cursor.getString(cursor.getColumnIndex(MASS_MSG_TO));
			String type = cursor.getString(cursor.getColumnIndex(MASS_MSG_TYPE));
			String content = cursor.getString(cursor.getColumnIndex(MASS_MSG_CONTENT));
			String date = cursor.getString(cursor.getColumnIndex(MASS_MSG_DATE));
			String mass_msg_img_url = cursor.getString(cursor.getColumnIndex(MASS_MSG_IMG_URL));
			
			msg.setMsgId(msgid);
			msg.setFromUser(from);
			msg.setToUser(to);
			msg.setType(type);
			msg.setContent(content);
			msg.setDate(date);
			msg.setMass_msg_img_url(mass_msg_img_url);
			// Prepending reverses the ascending date order, so the list starts with the latest
			// mass_msg_date. isComing, isReaded and the bak fields are not filled for broadcast
			// messages.
			list.add(0, msg);
		}
		cursor.close();
		return list;
	}
	
	
	/**
	 * 查询最后一条信息
	 */
	public Msg queryTheLastMsg(){
		// Stays null when table_msg is empty.
		Msg msg = null;
		// Takes the highest msg_id across every conversation, not per pair.
		String sql ="select * from "+TABLE_MSG+" order by "+MSG_ID+" desc limit 1";
		String[] selectionArgs = {};
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		while(cursor.moveToNext()){
			msg = new Msg();
			int msgid = cursor.getInt(cursor.getColumnIndex(MSG_ID));
			String from = cursor.getString(cursor.getColumnIndex(MSG_FROM));
			String to = cursor.getString(cursor.getColumnIndex(MSG_TO));
			String type = cursor.getString(cursor.getColumnIndex(MSG_TYPE));
			String content = cursor.getString(cursor.getColumnIndex(MSG_CONTENT));
			int iscoming = cursor.getInt(cursor.getColumnIndex(MSG_ISCOMING));
			String msg_date = cursor.getString(cursor.getColumnIndex(MSG_DATE));
			String isreaded = cursor.getString(cursor.getColumnIndex(MSG_ISREADED));
			String bak1 = cursor.getString(cursor.getColumnIndex(MSG_BAK1));
			String bak2 = cursor.getString(cursor.getColumnIndex(MSG_BAK2));
			String bak3 = cursor.getString(cursor.getColumnIndex(MSG_BAK3));
			String bak4 = cursor.getString(cursor.getColumnIndex(MSG_BAK4));
			String bak5 = cursor.getString(cursor.getColumnIndex(MSG_BAK5));
			String bak6 = cursor.getString(cursor.getColumnIndex(MSG_BAK6));
			
			msg.setMsgId(msgid);
			msg.setFromUser(from);
			msg.setToUser(to);
			msg.setType(type);
			msg.setContent(content);
			msg.setIsComing(iscoming);
			msg.setDate(msg_date);
			msg.setIsReaded(isreaded);
			msg.setBak1(bak1);
			msg.setBak2(bak2);
			msg.setBak3(bak3);
			msg.setBak4(bak4);
			msg.setBak5(bak5);
			msg.setBak6(bak6);
		}
		cursor.close();
		return msg;
	}
	
	/**
	 * Returns the largest msg_id, or -1 when table_msg is empty. insert relies on this to report
	 * the id of the row it just wrote.
	 */
	public int queryTheLastMsgId(){
		int msgid = -1;
		String sql ="select "+MSG_ID+" from "+TABLE_MSG+" order by "+MSG_ID+" desc limit 1";
		String[] selectionArgs = {};
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		while(cursor.moveToNext()){
			msgid = cursor.getInt(cursor.getColumnIndex(MSG_ID));
		}
		cursor.close();
		return msgid;
	}
	
	/**
	 * 查询一个人的最后一条信息
	 */
	public Msg queryTheOneMsg(String from,String to){
		// Stays null when no message from `from` to `to` exists.
		Msg msg = null;
		// There is no order by. When the pair has several messages, the loop overwrites msg for
		// each row and returns whichever row the cursor yields last; SQLite does not guarantee
		// which row that is.
		String sql ="select * from "+TABLE_MSG+" where "+MSG_FROM+"=? and "+MSG_TO+"=? ";
		String[] selectionArgs = {from,to};
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		while(cursor.moveToNext()){
			msg = new Msg();
			int msgid = cursor.getInt(cursor.getColumnIndex(MSG_ID));
			String msg_from = cursor.getString(cursor.getColumnIndex(MSG_FROM));
			String msg_to = cursor.getString(cursor.getColumnIndex(MSG_TO));
			String type = cursor.getString(cursor.getColumnIndex(MSG_TYPE));
			String content = cursor.getString(cursor.getColumnIndex(MSG_CONTENT));
			int iscoming = cursor.getInt(cursor.getColumnIndex(MSG_ISCOMING));
			String msg_date = cursor.getString(cursor.getColumnIndex(MSG_DATE));
			String isreaded = cursor.getString(cursor.getColumnIndex(MSG_ISREADED));
			String bak1 = cursor.getString(cursor.getColumnIndex(MSG_BAK1));
			String bak2 = cursor.getString(cursor.getColumnIndex(MSG_BAK2));
			String bak3 = cursor.getString(cursor.getColumnIndex(MSG_BAK3));
			String bak4 = cursor.getString(cursor.getColumnIndex(MSG_BAK4));
			String bak5 = cursor.getString(cursor.getColumnIndex(MSG_BAK5));
			String bak6 = cursor.getString(cursor.getColumnIndex(MSG_BAK6));
			
			msg.setMsgId(msgid);
			msg.setFromUser(msg_from);
			msg.setToUser(msg_to);
			msg.setType(type);
			msg.setContent(content);
			msg.setIsComing(iscoming);
			msg.setDate(msg_date);
			msg.setIsReaded(isreaded);
			msg.setBak1(bak1);
			msg.setBak2(bak2);
			msg.setBak3(bak3);
			msg.setBak4(bak4);
			msg.setBak5(bak5);
			msg.setBak6(bak6);
		}
		cursor.close();
		return msg;
		}
	}
