/*
 * Wraps a SQLiteOpenHelper for a local database that holds one city table. Callers must call open
 * before using db or execSQL, and close when they are done.
 */
package com.selrovio.doctor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库（城市表）
 */
public class DatabaseDao {

	private static final String DB_NAME = "renyi.db";
	/**
	 * Raising this number triggers onUpgrade on the next open.
	 */
	private static final int DB_VERSION = 1;

	private final DbHelper dbHelper;
	/**
	 * Stays null until open is called. It is package-private so CityService can query it directly.
	 */
	SQLiteDatabase db;

	public DatabaseDao(Context context) {
		dbHelper = new DbHelper(context);
	}

	public void open() {
		db = dbHelper.getWritableDatabase();
	}

	public void execSQL(String sql) {
		db.execSQL(sql);
	}

	public void close() {
		dbHelper.close();
	}

	private static class DbHelper extends SQLiteOpenHelper {

		DbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table " + Constant.TABLE_CITY + "("
					+ Constant.TABLE_CITY_COL_ID + " integer primary key, "
					+ Constant.TABLE_CITY_COL_NUMBER + " text, "
					+ Constant.TABLE_CITY_COL_NAME + " text, "
					+ Constant.TABLE_CITY_COL_PINYIN + " text)");
		}

		/**
		 * Any version change drops the city table and recreates it empty, which discards the
		 * stored rows.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("drop table if exists " + Constant.TABLE_CITY);
			onCreate(db);
		}
	}
}
