/*
 * Stores and looks up contacts in table_constact on the shared database from the DBHelper
 * singleton, mapping Constact fields to columns and back. Rows are found by constact_uid:
 * isContent checks for one, updateConstact rewrites by it and queryTheOneConstact reads by it,
 * while searchAllConstact matches fragments of the name. The table does not make constact_uid
 * unique, so calling insertConstact twice for one uid leaves two rows; isContent can tell whether
 * a row exists first.
 */
package com.elrivia.yy.db;

import static com.elrivia.yy.db.DBcolumns.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.elrivia.yy.bean.Constact;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
/**
 * 联系人dao
 */
public class ConstactDao {
	
	private SQLiteDatabase db;
	
	public ConstactDao(Context context) {
		DBHelper dbHelper = DBHelper.getInstance(context);
		db = dbHelper.getWritableDatabase();
	}
	
	public ConstactDao(Context context,int version) {
		DBHelper dbHelper = DBHelper.getInstance(context);
		db = dbHelper.getWritableDatabase();
	}
	
	/**
	 * True if at least one row has this uid. The loop only sets the flag, so duplicate rows still
	 * give true.
	 */
	public boolean isContent(String userid){
		 Cursor cursor = db.query(TABLE_CONSTACT, new String[]{"*"}, CONSTACT_UID+" = ?", new String[]{userid}, null, null, null);
		 boolean flag = false;
		  while(cursor.moveToNext()){
			  flag = true;
		 }
		cursor.close();
		  return flag;
	} 
	
	/**
	 * 插入联系人
	 * @param con
	 * @return long
	 */
	public long insertConstact(Constact con){
		ContentValues values = new ContentValues();
		values.put(CONSTACT_UID, con.getUid());
		values.put(CONSTACT_GROUP_NAME, con.getGroupName());
		// Empty or null url, desc and name are left out, so those columns stay NULL in the new
		// row. uid and group name are always written, even when null.
		if (!TextUtils.isEmpty(con.getHandImgUrl())) {
			values.put(CONSTACT_HURL, con.getHandImgUrl());
		}
		if (!TextUtils.isEmpty(con.getDesc())) {
			values.put(CONSTACT_DESC, con.getDesc());
		}
		if (!TextUtils.isEmpty(con.getUsername())) {
			values.put(CONSTACT_NAME, con.getUsername());
		}
		// Returns the new row id, or -1 if the insert fails.
		long row = db.insert(TABLE_CONSTACT, null, values);
		return row;
	}
	
	public long updateConstact(Constact con){
		ContentValues values = new ContentValues();
		values.put(CONSTACT_GROUP_NAME, con.getGroupName());
		values.put(CONSTACT_UID, con.getUid());
		// Fields left out for being empty keep their stored values, so an update can set url, desc
		// or name but never clear them.
		if (!TextUtils.isEmpty(con.getHandImgUrl())) {
			values.put(CONSTACT_HURL, con.getHandImgUrl());
		}
		if (!TextUtils.isEmpty(con.getDesc())) {
			values.put(CONSTACT_DESC, con.getDesc());
		}
		if (!TextUtils.isEmpty(con.getUsername())) {
			values.put(CONSTACT_NAME, con.getUsername());
		}
		// Every row with this uid is changed. The return is the number of rows updated, 0 when the
		// contact is absent.
		long row = db.update(TABLE_CONSTACT, values, CONSTACT_UID+" = ?", new String[]{con.getUid()});
		return row;
	}
	
	
	/**
	 * 按名字关键字搜索联系人
	 * @return List<Constact>
	 */
	public List<Constact> searchAllConstact(String user_name){
		List<Constact> list = new ArrayList<Constact>();
		// The name is wrapped as %name% for a substring match, and order by is appended to the
		// selection so the newest ids come first. An empty name matches every row with a non-NULL
		// constact_name.
		Cursor cursor = db.query(TABLE_CONSTACT, new String[]{"*"}, CONSTACT_NAME+" like ?"+" order by "+CONSTACT_id+" desc", new String[]{"%"+user_name+"%"}, null, null, null);
		while(cursor.moveToNext()){
			Constact constact = new Constact();
			int id = cursor.getInt(cursor.getColumnIndex(CONSTACT_id));
			String group_name = cursor.getString(cursor.getColumnIndex(CONSTACT_GROUP_NAME));
			String uid = cursor.getString(cursor.getColumnIndex(CONSTACT_UID));
			String url = cursor.getString(cursor.getColumnIndex(CONSTACT_HURL));
			String desc = cursor.getString(cursor.getColumnIndex(CONSTACT_DESC));
			String name = cursor.getString(cursor.getColumnIndex(CONSTACT_NAME));
			
			constact.setConstactId(id);
			constact.setGroupName(group_name);
			constact.setUid(uid);
			constact.setHandImgUrl(url);
			constact.setDesc(desc);
			constact.setUsername(name);
			
			list.add(constact);
		}
		cursor.close();
		return list;
	}
	
	
	public Constact queryTheOneConstact(String user_id){
		Constact constact = null;
		// With several rows for one uid, the last row the cursor yields wins. The result is null
		// when there is none.
		Cursor cursor = db.query(TABLE_CONSTACT, new String[]{"*"}, CONSTACT_UID+" = ?", new String[]{String.valueOf(user_id)}, null, null, null);
		while(cursor.moveToNext()){
		constact = new Constact();
		int id = cursor.getInt(cursor.getColumnIndex(CONSTACT_id));
		String group_name = cursor.getString(cursor.getColumnIndex(CONSTACT_GROUP_NAME));
		String uid = cursor.getString(cursor.getColumnIndex(CONSTACT_UID));
		String url = cursor.getString(cursor.getColumnIndex(CONSTACT_HURL));
		String desc = cursor.getString(cursor.getColumnIndex(CONSTACT_DESC));
		String name = cursor.getString(cursor.getColumnIndex(CONSTACT_NAME));
		
		constact.setConstactId(id);
		constact.setGroupName(group_name);
		constact.setUid(uid);
		constact.setHandImgUrl(url);
		constact.setDesc(desc);
		constact.setUsername(name);
		}
		cursor.close();
		return constact;
	}
	
	
	
	/**
	 * 删除表中数据
	 */
	public void deleteConstactTable(){
		db.delete(TABLE_CONSTACT, null, null);
	}
}
