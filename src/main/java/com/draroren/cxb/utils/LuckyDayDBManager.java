/*
 * Keeps a luckyday table in luckyday.db through SQLiteOpenHelper and fills it from the tb_wedding
 * table of the database that CopySQL.openDatabase returns. writeToMyDB first counts rows whose ids
 * fall in a fixed range. Unless a file at a fixed path exists and more than 1400 rows are found,
 * it deletes that range and inserts one row per source date. Each row stores the date as id, the
 * year, month and day split out by splitDate, the yi and ji text, and an isLucky flag. mergeDate
 * rebuilds the eight-digit id from its parts.
 */
package com.draroren.cxb.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class LuckyDayDBManager extends SQLiteOpenHelper {
	private final static int VERSON = 1;
	private final static String dbName = "luckyday.db";
	private final static String tableName = "luckyday";
	private Context context;
	Cursor cursor;

	public LuckyDayDBManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.context = context;
	}

	/**
	 * Default constructor: luckyday.db at version 1.
	 */
	public LuckyDayDBManager(Context context) {
		super(context, dbName, null, VERSON);
		System.out.println("--------------LuckyDayDBManager---------------");
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id holds the eight-digit date string; isLucky is 1 or 0 as set in writeToMyDB.
		db.execSQL("create table luckyday (id varchar(10),year int , month int ,dayOfMonth int ,lucky varchar(100),unlucky varchar(100),isLucky int)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public String getTableName() {
		return "luckyday";
	}

	/**
	 * @category 把临时数据库存入用户数据库中
	 */
	public void writeToMyDB() {

		File f = new File("data/data/com.draroren.xiche/databases/luckyday.db");

		CopySQL cs = new CopySQL();
		SQLiteDatabase fromDB = cs.openDatabase(context);

		SQLiteDatabase targetDB = this.getWritableDatabase();

		String sqlCu = "SELECT * FROM " + tableName + " WHERE id BETWEEN ? and ?";
		// id is text, so BETWEEN compares strings; for eight-digit dates this matches date order.
		Cursor cu = targetDB.rawQuery(sqlCu, new String[] { "20150101", "20181231" });
		/** 若存在数据库且表内条目数超过1400，则不再重新写入 */
		if (f.exists() && (cu.getCount() > 1400)) {

		} else {
			/** 读取老数据库的内容 */
			String sqlC = "SELECT * FROM tb_wedding WHERE date BETWEEN ? and ? ORDER BY date";
			Cursor c = fromDB.rawQuery(sqlC, new String[] { "20150101", "20181231" });
			String s = "id BETWEEN ? and ?";
			/** 先清空数据库 */
			targetDB.delete(tableName, s, new String[] { "20150100", "20181232" });
			while (c.moveToNext()) {
				ContentValues cv = new ContentValues();
				cv.put("id", c.getString(c.getColumnIndex("date")));
				cv.put("year", splitDate(0, c));
				cv.put("month", splitDate(1, c));
				cv.put("dayOfMonth", splitDate(2, c));
				cv.put("lucky", c.getString(c.getColumnIndex("yi")));
				cv.put("unlucky", c.getString(c.getColumnIndex("ji")));
				int checkLuck;
				// isLucky is 1 only when the yi text contains 嫁娶.
				if (c.getString(c.getColumnIndex("yi")).contains("嫁娶")) {
					checkLuck = 1;
				} else {
					checkLuck = 0;
				}
				cv.put("isLucky", checkLuck);
				targetDB.insert(tableName, null, cv);
			}
			System.out.println(c.getCount());
			c.close();

		}
		cu.close();
		fromDB.close();
		targetDB.close();

	}

	/**
	 * @category 将8位的日期数拆分成三位，分别代表年月日
	 */
	public int splitDate(int i, Cursor c) {
		Integer date = null;
		int year, month, dayOfMonth;
		// Expects at least eight characters: "20150314" gives 2015, 3 and 14 for i = 0, 1 and 2.
		String s = c.getString(c.getColumnIndex("date"));
		year = Integer.valueOf(s.substring(0, 4));
		month = Integer.valueOf(s.substring(4, 6));
		dayOfMonth = Integer.valueOf(s.substring(6, 8));
		// Any other i leaves date null, and unboxing it on return throws NullPointerException.
		if (i == 0) {
			date = year;
		} else if (i == 1) {
			date = month;
		} else if (i == 2) {
			date = dayOfMonth;
		}
		return date;
	}

	public String mergeDate(int year, int month, int dayOfMonth) {
		// The eight-digit id form: 2015, 3, 14 gives "20150314".
		String originDate = String.valueOf(year * 10000 + month * 100 + dayOfMonth);
		return originDate;
	}

}
