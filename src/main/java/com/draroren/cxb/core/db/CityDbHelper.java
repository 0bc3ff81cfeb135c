/*
 * Reads the city table of the database opened by DBHelper.DatabaseHelper.getDb. selectCityList
 * loads every row into CityEntity objects sorted by city_firstword_all_letter, and queryCityId
 * maps a city name to its city_id.
 */
package com.draroren.cxb.core.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draroren.cxb.core.entity.CityEntity;

import java.util.ArrayList;
import java.util.List;

public class CityDbHelper {
	private static final String TAG = CityDbHelper.class.getSimpleName();
	public static final byte[] _writeLock = new byte[0];
	private DBHelper.DatabaseHelper dbHelper;
	private SQLiteDatabase db;

	public CityDbHelper(Context context) {
		this.dbHelper = new DBHelper.DatabaseHelper(context);
		this.db = dbHelper.getDb();
	}

	/**
	 * 关闭数据库
	 */
	public void dbClose() {
		// db is null when getDb could not open the file, and this check keeps close from throwing
		// in that case.
		if (db != null) {
			db.close();
		}
	}

	/**
	 * 查询城市列表
	 */
	public List<CityEntity> selectCityList() {
		List<CityEntity> cityList = new ArrayList<CityEntity>();
		// Columns are looked up by name below, so the order of columns in the table does not
		// matter.
		String sql = "SELECT * FROM city ORDER BY city_firstword_all_letter ASC";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			CityEntity city = new CityEntity();
			city.setCityId(cursor.getString(cursor.getColumnIndex("city_id")));
			city.setCityName(cursor.getString(cursor
					.getColumnIndex("city_name")));
			city.setProvinceId(cursor.getString(cursor
					.getColumnIndex("province_id")));
			city.setCityAllLetter(cursor.getString(cursor
					.getColumnIndex("city_all_letter")));
			city.setCityFirstAllLetter(cursor.getString(cursor
					.getColumnIndex("city_firstword_all_letter")));
			city.setCityFirstLetter(cursor.getString(cursor
					.getColumnIndex("city_first_letter")));
			cityList.add(city);
		}
		cursor.close();
		return cityList;
	}

	public String queryCityId(String cityName) {
		String cityId = null;
		Cursor cursor = db.query("city", new String[] { "city_id" },
				"city_name = ?", new String[] { cityName }, null, null, null);
		// Only the first matching row is used; the method returns null when no city has that name.
		while (cursor.moveToNext()) {
			cityId = cursor.getString(cursor.getColumnIndex("city_id"));
			break;
		}
		return cityId;
	}

}
