/*
 * Opens the app's SQLite database qq_byl at schema version 1 and creates its tables the first time
 * the file is made. getInstance keeps one helper for the process, so the DAOs share one helper and
 * therefore one open database. onCreate builds six tables, each with an autoincrement integer key
 * and mostly text columns. Those column names must match the constants in DBcolumns.
 */
package com.elrivia.yy.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

@SuppressWarnings("all")
public class DBHelper extends SQLiteOpenHelper{
	/**数据库名字**/
	private static final String DB_NAME ="qq_byl"; 
	/**数据库版本 **/
	private static final int DB_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	/**
	 * Uses the caller's version instead of DB_VERSION. Instances made this way are separate from
	 * the singleton.
	 */
	public DBHelper(Context context,int version) {
		super(context, DB_NAME, null, version);
	}
	
private static DBHelper mInstance = null; 
	
	/**
	 * Synchronized so two threads cannot both see null and build two helpers. The context from the
	 * first call is the one kept for the life of the process.
	 */
	public static synchronized DBHelper getInstance(Context context){ 
        if(mInstance == null){ 
            mInstance = new DBHelper(context);        
        } 
        return mInstance; 
    } 

	
	@Override
	public void onCreate(SQLiteDatabase db) {
		/*群发消息表*/
		String sql_mass_msg = "Create table IF NOT EXISTS table_mass_msg(" +
				"mass_msg_id integer primary key autoincrement," +
				"mass_msg_from text," +
				"mass_msg_to text," +
				"mass_msg_type text," +
				"mass_msg_content text," +
				"mass_msg_img_url text," +
				"mass_msg_date text)" +
				";";
		
		/*聊天内容表*/
		String sql_msg = "Create table IF NOT EXISTS table_msg(" +
				"msg_id integer primary key autoincrement," +
				"msg_from text," +
				"msg_to text," +
				"msg_type text," +
				"msg_content text," +
				"msg_iscoming integer," +
				"msg_date text," +
				"msg_isreaded text," +
				"msg_bak1 text," +
				"msg_bak2 text," +
				"msg_bak3 text," +
				"msg_bak4 text," +
				"msg_bak5 text," +
				"msg_bak6 text)" +
				";";
		
		/*会话表*/
		String sql_session ="Create table IF NOT EXISTS table_session(" +
				"session_id integer primary key AUTOINCREMENT," +
				"session_from text," +
				"session_type text," +
				"session_time text," +
				"session_to text," +
				"session_content text," +  
				"session_hurl text," +
				"session_sex text," +
				"session_age text," +
				"session_from_name text," +
				"session_group_name text," +
				"session_isdispose text)" +
				";";
		
		/**系统提示表**/
		String sql_notice ="Create table IF NOT EXISTS table_sys_notice(" 
				+"sys_notice_id integer primary key AUTOINCREMENT,"
				+"sys_notice_type text,"
				+"sys_notice_from text,"
				+"sys_notice_from_head text,"
				+"sys_notice_content text,"
				+"sys_notice_isdispose text" +
				")"
				+";";
		/**联系人表**/
		String sql_constact ="Create table IF NOT EXISTS table_constact(" 
				+"constact_id integer primary key AUTOINCREMENT,"
				+"constact_desc text,"
				+"constact_hurl text,"
				+"constact_uid text,"
				+"constact_name text,"
				+"constact_group_name text" +
				")"
				+";";
		
		/**中药信息表**/
		String sql_medicine ="Create table IF NOT EXISTS table_medicine(" 
				+"medicine_id integer primary key AUTOINCREMENT,"
				+"detail_id text,"
				+"drug_name text,"
				+"second_name text,"
				+"frist_leter text,"
				+"spell text,"
				+"disable_drug text,"
				+"pregnant_disable text,"
				+"is_have_poison text,"
				+"decoct_min text,"
				+"decoct_max text,"
				+"decoct_method text,"
				+"pills_min text,"
				+"pills_max text,"
				+"pills_num text,"
				+"pills_method text" +
				")"
				+";";
		
		// Runs once inside the transaction that SQLiteOpenHelper opens for onCreate. IF NOT EXISTS
		// lets each statement succeed even if the table is already there. The order of the six
		// statements does not matter, since no table references another.
		db.execSQL(sql_mass_msg);
		db.execSQL(sql_msg);
		db.execSQL(sql_session);
		db.execSQL(sql_constact);
		db.execSQL(sql_medicine);
		db.execSQL(sql_notice);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		

	}

}
