/*
 * Reads car lookup data (brands, the series under a brand, the models under a brand and series,
 * and their numeric ids) from the wp_car_dict_brand, wp_car_dict_series and wp_car_dict_model
 * tables. The constructor gets one SQLiteDatabase from CopySQL.openDatabase and stores it in db,
 * and every query method reads that field. Callers narrow down step by step: a brand string feeds
 * the series query, and brand plus series feed the model query and the id lookups. Each list
 * method collects one column from every matching row, in the SQL ORDER BY order, then closes its
 * cursor.
 */
package com.draroren.cxb.core.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.draroren.cxb.utils.CopySQL;
import com.draroren.cxb.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class AddCarDBHelper extends SQLiteOpenHelper{

	/**
	 * Assigned only by the one-argument constructor; the list and id methods query this handle
	 * rather than the add_car_info.db that this SQLiteOpenHelper would open itself.
	 */
	private SQLiteDatabase db;
	private static final int VERSON = 1;
	private Context context;

	public AddCarDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public  AddCarDBHelper(Context context) {
		super(context, "add_car_info.db", null, VERSON);
		this.context = context;
		// context must be assigned before this call because getDataBase passes it to CopySQL.
		db = getDataBase();
		
	}
	
	/**
	 * Left empty, so no tables are created here; the queried tables have to exist already in the
	 * database that CopySQL returns.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	//品牌
	public List<String> getCarBrandList(){
		List<String> carInfoList = new ArrayList<String>();
		String sql = "SELECT * FROM wp_car_dict_brand ORDER BY brand_first_letter";
		Cursor cursor = db.rawQuery(sql, null);
		// Rows come back grouped by first letter, and SQLite chooses the order of brands within
		// one letter.
		while(cursor.moveToNext()){
			String str = cursor.getString(cursor.getColumnIndex("brand"));
			carInfoList.add(str);
		}
		cursor.close();
		return carInfoList;
	}
	
	//品牌字母
	public List<String> getCarBrandletterList(){
		// Runs the same query and ordering as getCarBrandList but reads brand_first_letter, one
		// entry per brand row, so a letter repeats once for each brand that shares it.
		List<String> carInfoList = new ArrayList<String>();
		String sql = "SELECT * FROM wp_car_dict_brand ORDER BY brand_first_letter";
		Cursor cursor = db.rawQuery(sql, null);
		while(cursor.moveToNext()){
			String str = cursor.getString(cursor.getColumnIndex("brand_first_letter"));
			carInfoList.add(str);
		}
		cursor.close();
		return carInfoList;
	}
	
	//车系
	public List<String> getCarSeriesList(String brand) {
		Log.e("query",brand + "");
		List<String> carInfoList = new ArrayList<String>();
		String sql = "SELECT * FROM wp_car_dict_series WHERE brand = ? ORDER BY series";
		// brand is bound as a parameter rather than spliced into the SQL, so quotes in a brand
		// name need no escaping.
		Cursor cursor = db.rawQuery(sql, new String[]{brand});
		while(cursor.moveToNext()){
			String str = cursor.getString(cursor.getColumnIndex("series"));
			carInfoList.add(str);
		}
		cursor.close();
		Log.e("query","out");
		return carInfoList;
	}
	
	
	//型号
	public List<String> getCarModelList(String brand, String series) {
		List<String> carInfoList = new ArrayList<String>();
		String sql = "SELECT * FROM wp_car_dict_model WHERE brand = ? AND series = ? ORDER BY car_model";
		Cursor cursor = db.rawQuery(sql, new String[]{brand,series});
		while(cursor.moveToNext()){
			String str = cursor.getString(cursor.getColumnIndex("car_model"));
			carInfoList.add(str);
		}
	    cursor.close();
		return carInfoList;
	}
	
	//获取数据库操作实例
	public SQLiteDatabase getDataBase(){
		SQLiteDatabase db = null;
		
		CopySQL copySQL = new CopySQL();
		db = copySQL.openDatabase(context);
		
		return db;
	}
	
	//查询品牌id
	public String getBrandId(String brand){
		// The brand id is read from the series table: the first series row whose brand matches
		// supplies brand_id, and it is returned as a decimal string.
		String sql = "SELECT * FROM wp_car_dict_series WHERE brand = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{brand});
		// When no row matches, moveToFirst returns false and the getInt below throws instead of
		// returning a default.
		cursor.moveToFirst();
		return String.valueOf(cursor.getInt(cursor.getColumnIndex("brand_id")));
				
	}
	
	//查询车系id
		public String getSeriesId(String brand, String series){
			// Every model row of a brand and series carries that series_id, so the first matching
			// row is enough.
			String sql = "SELECT * FROM wp_car_dict_model WHERE brand = ? AND series = ?";
			Cursor cursor = db.rawQuery(sql, new String[]{brand,series});
			cursor.moveToFirst();
			return String.valueOf(cursor.getInt(cursor.getColumnIndex("series_id")));
					
		}
		
		//查询型号id
				public String getModelId(String brand, String series, String model){
					String sql = "SELECT * FROM wp_car_dict_model WHERE brand = ? AND series = ? AND car_model = ? ";
					Cursor cursor = db.rawQuery(sql, new String[]{brand,series, model});
					cursor.moveToFirst();
					// Returns the model row's own id as text, for example 42 becomes "42".
					return String.valueOf(cursor.getInt(cursor.getColumnIndex("id")));
							
				}
				
		
}
