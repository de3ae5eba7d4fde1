/*
 * Keeps a separate SQLite database through SQLiteOpenHelper, with three tables of identical
 * columns that are created on first open and dropped and rebuilt when the version rises. Callers
 * must call open before any other method, since db is only assigned there, and close when done.
 * insert and deleteTable work on any of the three tables, and the two read methods load rows from
 * area into entity lists.
 */
package com.elrivia.yy.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elrivia.yy.entity.CityItemEntity;
import com.elrivia.yy.entity.DepartmentEntity;

import java.util.ArrayList;
import java.util.List;

public class DBAdapter {

	private static final String DATABASE_NAME = "poppy_database.db";
	/**
	 * Raising this makes onUpgrade drop all three tables, losing their rows, and recreate them
	 * empty.
	 */
	private static final int DATABASE_VERSION = 1;

	public static final String TABLE_NAME_PROVINCE = "province";
	public static final String TABLE_NAME_CITY = "city";
	public static final String TABLE_NAME_AREA = "area";

	/**
	 * id_ is filled in by SQLite; rows added through insert leave sort, isHot and
	 * administrationLvl NULL.
	 */
	private static String DATABASE_CREATE_PROVINCE = "CREATE TABLE province ( "
			+ "id_ INTEGER NOT NULL PRIMARY KEY autoincrement, "
			+ "areaName text, "
			+ "areaCode text,"
			+ "sort INTEGER,"
			+ "isHot text,"
			+ "administrationLvl INTEGER)";

	private static String DATABASE_CREATE_CITY =
			"CREATE TABLE city ( "
					+ "id_ INTEGER NOT NULL PRIMARY KEY autoincrement, "
					+ "areaName text, " + "areaCode text,"
					+ "sort INTEGER," + "isHot text,"
					+ "administrationLvl INTEGER)";

	private static String DATABASE_CREATE_AREA =
			"CREATE TABLE area ( "
					+ "id_ INTEGER NOT NULL PRIMARY KEY autoincrement, "
					+ "areaName text, " + "areaCode text,"
					+ "sort INTEGER," + "isHot text,"
					+ "administrationLvl INTEGER)";

	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;
	private final Context context;

	public DBAdapter(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	/**
	 * onCreate runs only when the database file does not exist yet, on the first
	 * getWritableDatabase call.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE_PROVINCE);
			db.execSQL(DATABASE_CREATE_CITY);
			db.execSQL(DATABASE_CREATE_AREA);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_PROVINCE);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_CITY);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_AREA);
			// Rebuilding through onCreate keeps the recreated schema identical to that of a fresh
			// install.
			onCreate(db);
		}
	}

	// ---opens the database---
	public DBAdapter open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		return this;
	}

	// ---closes the database---
	public void close() {
		// Closing the helper closes the database it handed out; db still holds that closed object,
		// so open must be called again before further use.
		DBHelper.close();
	}

	// 删除表的所有信息
	public void deleteTable(String table) {
		// The table name is pasted into the SQL, so pass one of the TABLE_NAME_ constants; the
		// rows are removed but the table stays.
		db.execSQL("DELETE FROM " + table);
	}

	// 向相应的表格id插入记录到sqlite3的表格
	public long insert(String table_name, String code, String name) {
		ContentValues cv = new ContentValues();
		cv.put("areaCode", code);
		cv.put("areaName", name);
		// Returns the new row id, or -1 if the insert fails.
		return db.insert(table_name, null, cv);
	}

	// 读取area表中的所有记录
	public List<DepartmentEntity> getDepartment() {
		List<DepartmentEntity> list = new ArrayList<DepartmentEntity>();
		Cursor c = db.rawQuery("select * from area ", null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			String id = c.getString(c.getColumnIndex("id"));
			String pid = c.getString(c.getColumnIndex("pid"));
			String name = c.getString(c.getColumnIndex("name"));
			DepartmentEntity item = new DepartmentEntity();
			item.setId(id);
			item.setPid(pid);
			item.setName(name);
			list.add(item);
			c.moveToNext();
		}
		c.close();
		return list;
	}

	// 读取area表中的所有地区（参数未使用）
	public List<CityItemEntity> getByCodeArea(String areaCode_) {
		// Only areaName, areaCode and sort reach each entity, and with no ORDER BY the rows come
		// back in SQLite's own order.
		List<CityItemEntity> list = new ArrayList<CityItemEntity>();
		Cursor c = db.rawQuery(
				"select c.areaName,c.areaCode,c.sort,c.isHot,c.administrationLvl  from area c ",
				null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			String areaName = c.getString(c.getColumnIndex("areaName"));
			String areaCode = c.getString(c.getColumnIndex("areaCode"));
			int sort = c.getInt(c.getColumnIndex("sort"));
			CityItemEntity item = new CityItemEntity();
			item.setAreaName(areaName);
			item.setAreaCode(areaCode);
			item.setSort(sort);
			list.add(item);
			c.moveToNext();
		}
		c.close();
		return list;
	}

}
