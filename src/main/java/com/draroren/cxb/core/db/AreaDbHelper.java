/*
 * Saves a two-level list of areas, each with its districts, into the area and district tables of
 * the database opened by DBHelper.DatabaseHelper.getDb, and reads it back. insertValues empties
 * both tables and writes the new data, with each district row storing its area's id in parent_id.
 * getAreaList rebuilds the same nesting by querying the district rows of each area. Writes are
 * serialized on the static _writeLock, and each batch runs inside a transaction.
 */
package com.draroren.cxb.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.draroren.cxb.core.entity.AreaEntity;
import com.draroren.cxb.core.entity.DistrictEntity;

import java.util.ArrayList;
import java.util.List;

/*
* 区域的数据操作类
* */
public class AreaDbHelper {
	/**
	 * Zero-length array used only as a monitor; it is a different object from the locks of the
	 * same name in CityDbHelper and DBHelper.
	 */
	public static final byte[] _writeLock = new byte[0];
	private DBHelper.DatabaseHelper dbHelper;
	private SQLiteDatabase db;

	public AreaDbHelper(Context context) {
		dbHelper = new DBHelper.DatabaseHelper(context);
		db = dbHelper.getDb();
	}

	public void close() {
		dbHelper.close();
		// db came from getDb and not from the helper's getWritableDatabase, so it has to be closed
		// separately.
		db.close();
	}

	/*
	 * 插入省市区
	 */
	synchronized public void insertValues(List<AreaEntity> areaEntityList) {
		// 新的区数据替换旧的,不与之重复
		deleteDistrictData();
		// Area rows are only collected in this loop and written after all districts, in a single
		// transaction that also clears the area table.
		List<ContentValues> areaValuesList = new ArrayList<ContentValues>();
		for (AreaEntity areaEntity : areaEntityList) {
			ContentValues areaValues = new ContentValues();
			areaValues.put("id", areaEntity.getId());
			areaValues.put("name", areaEntity.getName());

			List<ContentValues> districtValuesList = new ArrayList<ContentValues>();
			for (DistrictEntity districtEntity : areaEntity.getDistrictList()) {
				ContentValues districtValues = new ContentValues();
				districtValues.put("id", districtEntity.getId());
				districtValues.put("name", districtEntity.getName());
				// parent_id ties the district to its area; getAreaList selects districts by this
				// column.
				districtValues.put("parent_id", areaEntity.getId());
				districtValuesList.add(districtValues);
			}

			// Each area's districts get their own transaction, so three areas give three district
			// transactions followed by one area transaction.
			synchronized (_writeLock) {
				db.beginTransaction();
				for (ContentValues ev : districtValuesList) {
					db.insert("district", null, ev);
				}
				db.setTransactionSuccessful();
				db.endTransaction();
			}

			areaValuesList.add(areaValues);
		}

		synchronized (_writeLock) {
			db.beginTransaction();
			deleteAreaData();
			for (ContentValues ev : areaValuesList) {
				db.insert("area", null, ev);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	/*
	 * 查询省市区
	 */
	public List<AreaEntity> getAreaList() {
		List<AreaEntity> areaEntityList = new ArrayList<AreaEntity>();
		// Area columns are read by position, index 0 as id and 1 as name, so this depends on the
		// table's column order.
		Cursor areaCursor = db.query("area", null, null, null, null, null, null);
		Log.v("cursor -count--->", areaCursor.getCount() + "");
		while (areaCursor != null && areaCursor.moveToNext()) {
			AreaEntity areaEntity = new AreaEntity();
			areaEntity.setId(areaCursor.getString(0));
			areaEntity.setName(areaCursor.getString(1));
			String sql = "SELECT * FROM district where parent_id = ?";
			// Runs one district query per area row, so N areas cost N+1 queries.
			Cursor districtCursor = db.rawQuery(sql,
					new String[] { areaCursor.getString(0) });
			List<DistrictEntity> districtEntityList = new ArrayList<DistrictEntity>();
			while (districtCursor != null && districtCursor.moveToNext()) {
				DistrictEntity districtEntity = new DistrictEntity();
				districtEntity.setId(districtCursor.getString(0));
				// A district's name comes from column index 2, not 1, so the district table's
				// layout differs from the area table's.
				districtEntity.setName(districtCursor.getString(2));
				districtEntityList.add(districtEntity);
			}
			districtCursor.close();
			areaEntity.setDistrictList(districtEntityList);
			areaEntityList.add(areaEntity);
		}
		Log.v("areaList-->", areaEntityList.size() + "---");
		areaCursor.close();
		return areaEntityList;
	}

	/*
	 * 删除省市区数据
	 */
	public void deleteAreaData() {
		db.delete("area", null, null);
	}

	/*
	 * 删除区数据
	 */
	public void deleteDistrictData() {
		db.delete("district", null, null);
	}
}
