/*
 * Reads fault-light data from a local SQLite database that CopySQL opens. The constructor opens
 * the database once, and both queries reuse that handle. getFaultLightTypeList returns each
 * category with the name of its table, and that table name is then passed to getFaultLightList to
 * get the lights in the category. Both queries sort by id and close their cursor before returning.
 */
package com.draroren.cxb.core.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draroren.cxb.core.entity.FaultLightEntity;
import com.draroren.cxb.core.entity.FaultLightTepyEntity;
import com.draroren.cxb.utils.CopySQL;

import java.util.ArrayList;
import java.util.List;

/**
 * 故障灯:读CopySQL从assets复制出的faultlight.db。fault_light_type列出各类故障灯及存放它们的表,
 * 每张表一行一个灯(id, name)
 */
public class FaultLightDBHelper {

	private SQLiteDatabase db;
	private Context context;

	public FaultLightDBHelper(Context context) {
		this.context = context;
		// Opening happens here, so the helper is ready to query as soon as it is built.
		db = getDataBase();
	}

	//故障灯类别
	public List<FaultLightTepyEntity> getFaultLightTypeList() {
		// A fault_light_type table with no rows gives an empty list, not null.
		List<FaultLightTepyEntity> typeList = new ArrayList<FaultLightTepyEntity>();
		String sql = "SELECT name, table_name FROM fault_light_type ORDER BY id";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			FaultLightTepyEntity entity = new FaultLightTepyEntity();
			entity.name = cursor.getString(cursor.getColumnIndex("name"));
			entity.table = cursor.getString(cursor.getColumnIndex("table_name"));
			typeList.add(entity);
		}
		cursor.close();
		return typeList;
	}

	//某一类别下的故障灯
	public List<FaultLightEntity> getFaultLightList(String table) {
		// The table argument should be a table_name value from getFaultLightTypeList, because each
		// category's rows live in that table.
		List<FaultLightEntity> lightList = new ArrayList<FaultLightEntity>();
		// The table name comes from fault_light_type; SQLite cannot bind it as a parameter.
		Cursor cursor = db.query(table, new String[] { "id", "name" }, null, null,
				null, null, "id");
		// Both columns are read as strings, including id.
		while (cursor.moveToNext()) {
			FaultLightEntity entity = new FaultLightEntity();
			entity.setId(cursor.getString(cursor.getColumnIndex("id")));
			entity.setName(cursor.getString(cursor.getColumnIndex("name")));
			lightList.add(entity);
		}
		cursor.close();
		return lightList;
	}

	//获取数据库操作实例
	public SQLiteDatabase getDataBase() {
		// Each call makes a new CopySQL and opens the database again; the constructor calls it
		// once.
		CopySQL copySQL = new CopySQL();
		return copySQL.openDatabaseForFaultlight(context);
	}
}
