/*
 * Copies a SQLite database bundled as a raw resource into the app's data directory the first time,
 * then answers name lookups against it. The constructor does the copy and the first open. Each
 * query method calls openDatabase, runs its queries, and calls closeDatabase before returning. The
 * one SQLiteDatabase field is the only state shared between calls.
 */
package com.elrivia.yy.app;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elrivia.yy.R;
import com.elrivia.yy.entity.DepartmentEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DBManager {

	private final int BUFFER_SIZE = 400000;
	public final String DB_NAME = "docyy_database.db";
	/**
	 * The app's own data directory (on a device e.g. "/data/user/0/com.elrivia.yy").
	 */
	public final String DB_PATH;
	/**
	 * Full path of the copy: the data directory plus "/" plus DB_NAME, used by the copy, the first
	 * open and every reopen.
	 */
	public final String DB_FILE_PATH;

	/**
	 * Null until createDatabase opens the file; no method sets it back to null, so after that it
	 * is only open or closed.
	 */
	private SQLiteDatabase sqLiteDatabase;
	private Context context;

	public DBManager(Context context) {
		this.context = context;
		DB_PATH = context.getApplicationInfo().dataDir;
		DB_FILE_PATH = DB_PATH + "/" + DB_NAME;
		if (sqLiteDatabase == null) {
			System.out.println("数据库实例创建成功！");
			createDatabase(DB_FILE_PATH);
		}
	}

	private void createDatabase(String dbfile) {
		try {
			File file = new File(dbfile);
			// The copy happens only when the file is missing, so an existing copy and anything
			// written to it survive later launches, and a changed raw resource is not picked up.
			if (!file.exists()) {
				InputStream is = context.getResources().openRawResource(R.raw.poppy_database);
				FileOutputStream fos = new FileOutputStream(dbfile);
				byte[] buffer = new byte[BUFFER_SIZE];
				int count = 0;
				// read returns -1 at end of stream, ending the loop; only the count actually read
				// is written, so a short last chunk adds no stray bytes.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
			}
			// This first open is read-write, unlike the read-only reopen in openDatabase.
			sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
		} catch (IOException e) {
			e.printStackTrace();
			// Remove a partially written copy so the next attempt copies again.
			new File(dbfile).delete();
		}
	}

	public void closeDatabase() {
		if (sqLiteDatabase.isOpen()) {
			System.out.println("关闭数据库！");
			sqLiteDatabase.close();
		}
	}

	/**
	 * Reopens only after closeDatabase. If a failed copy left the field null, the copy is tried
	 * again first.
	 */
	public void openDatabase() {
		if (sqLiteDatabase == null) {
			createDatabase(DB_FILE_PATH);
		}
		if (!sqLiteDatabase.isOpen()) {
			System.out.println("打开数据库！");
			sqLiteDatabase = SQLiteDatabase.openDatabase(DB_FILE_PATH, null, SQLiteDatabase.OPEN_READONLY);
		}
	}

	private String province_id_sql = "SELECT p.PROVINCE_NAME FROM main.emcc_province_code p WHERE p.PROVINCE_ID = ?";
	private String city_id_sql = "SELECT c.CITY_NAME FROM main.emcc_city_code c  WHERE c.CITY_ID = ?";
	private String district_id_sql = "SELECT d.DISTRICT_NAME FROM main.emcc_district_code d WHERE d.DISTRICT_ID = ?";

	/**
	 * Runs the three lookups in turn and joins the names with no separator; an id with no matching
	 * row adds "", so a known province and city with an unknown district give just those two names
	 * run together.
	 */
	public String queryInfoById(String province_id, String city_id, String district_id) {
		String provinceName = "";
		String cityName = "";
		String districtName = "";

		openDatabase();

		// 根据id读取出对于的地区名称
		Cursor provinceCursor = sqLiteDatabase.rawQuery(province_id_sql, new String[] { province_id });
		// On an empty result moveToFirst leaves the cursor after the last row, which the
		// isAfterLast check then catches.
		provinceCursor.moveToFirst();
		if (!provinceCursor.isAfterLast()) {
			provinceName = provinceCursor.getString(provinceCursor.getColumnIndex("PROVINCE_NAME"));
		}
		provinceCursor.close();

		Cursor cityCursor = sqLiteDatabase.rawQuery(city_id_sql, new String[] { city_id });
		cityCursor.moveToFirst();
		if (!cityCursor.isAfterLast()) {
			cityName = cityCursor.getString(cityCursor.getColumnIndex("CITY_NAME"));
		}
		cityCursor.close();

		Cursor districtCursor = sqLiteDatabase.rawQuery(district_id_sql, new String[] { district_id });
		districtCursor.moveToFirst();
		if (!districtCursor.isAfterLast()) {
			districtName = districtCursor.getString(districtCursor.getColumnIndex("DISTRICT_NAME"));
		}
		districtCursor.close();

		closeDatabase();
		return provinceName + cityName + districtName;
	}
	
	/**
	 * An empty pId returns the top-level rows whose pid is 0; any other value returns the rows
	 * whose pid equals it, and both branches fill id, pid and name the same way.
	 */
	public List<DepartmentEntity> getDepartment(String pId) {
		openDatabase();
		List<DepartmentEntity> list = new ArrayList<DepartmentEntity>();
		if (!"".equals(pId)) {
			Cursor c = sqLiteDatabase.rawQuery("select * from department where pid=? ",
					new String[] { pId });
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
		} else {
			Cursor c = sqLiteDatabase.rawQuery("select * from department where pid=0 ",
					null);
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
		}
		// Closed after each call, so the next query reopens it read-only through openDatabase.
		closeDatabase();
		return list;
	}
}
