/*
 * Gives access to the app's prebuilt cxb.db. The nested DatabaseHelper.getDb copies cxb.db from
 * the assets into the databases folder under DB_PATH when no file exists there, then opens it
 * directly with openOrCreateDatabase, returning null on any failure; AreaDbHelper and CityDbHelper
 * open it this way. The outer DBHelper opens through getWritableDatabase instead and offers
 * Insert, which replaces a whole table's contents while holding _writeLock. Both onCreate and
 * onUpgrade are empty, so the helper creates no tables of its own.
 */
package com.draroren.cxb.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class DBHelper {
	private DatabaseHelper dbHelper;// 继承sqliteHelper的databaseHelper类
	private SQLiteDatabase db;
	public static final String DB_NAME = "cxb.db"; // 保存的数据库文件名
	public static final String PACKAGE_NAME = "com.draroren.cxb";// 要创建的数据库路径名
	/**
	 * Environment.getDataDirectory gives "/data", so this path becomes "/data/data/com.draroren.cxb".
	 */
	public static final String DB_PATH = "/data"
			+ Environment.getDataDirectory().getAbsolutePath() + "/"
			+ PACKAGE_NAME;// 在手机里存放数据库的位置
	/**
	 * Static, so each constructor or OpenDB call overwrites the context shared by all instances.
	 */
	static Context mcontext;
	/**
	 * Uses CityDbHelper's simple name, so log lines from this class appear under the tag
	 * "CityDbHelper".
	 */
	private static final String TAG = CityDbHelper.class.getSimpleName();
	public static final byte[] _writeLock = new byte[0];
	/**
	 * Copy buffer size in bytes; each pass of the copy loop writes at most this much.
	 */
	private static final int BUFFER_SIZE = 400000;

	public DBHelper(Context context) {
		mcontext = context;
		dbHelper = new DatabaseHelper(context);
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * Repeats the constructor's setup so a DBHelper can be opened again; the previous helper
	 * reference is replaced.
	 */
	public void OpenDB(Context context) {
		mcontext = context;
		dbHelper = new DatabaseHelper(context);
		db = dbHelper.getWritableDatabase();
	}

	public void Close() {
		dbHelper.close();
		if (db != null) {
			db.close();
		}
	}

	/*
	 * 插入数据表
	 */
	public void Insert(List<ContentValues> list, String tablename) {
		synchronized (_writeLock) {
			db.beginTransaction();
			try {
				// The delete and all the inserts share one transaction, so if an exception is
				// thrown, endTransaction runs without setTransactionSuccessful, the work rolls
				// back, and the old rows remain.
				db.delete(tablename, null, null);
				int len = list.size();
				for (int i = 0; i < len; i++) {
					db.insert(tablename, null, list.get(i));
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}

	}

	public static class DatabaseHelper extends SQLiteOpenHelper {

		private Context context;
		private SQLiteDatabase db;
		private File file = null;
		/**
		 * Because onUpgrade is empty, an older file opened through the helper only gets version 2
		 * recorded, and its tables stay as they are.
		 */
		private static final int DB_VERSION = 2;
		private static final String DB_NAME = "cxb.db";

		public DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
			this.context = context;

		}

		@Override
		public void onCreate(SQLiteDatabase db) {

		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

		public SQLiteDatabase getDb() {
			Log.i(TAG, "openDatabase()");
			// Each call opens a new handle and overwrites the db field, and the value returned may
			// be null.
			return db = openDatabase(DB_PATH + "/" + "databases/");

		}

		/**
		 * 打开数据库，文件不存在时先从assets复制
		 * 
		 * @param rootPath
		 *            存放数据库的路径
		 */
		private SQLiteDatabase openDatabase(String rootPath) {
			String databaseFileName = rootPath + DB_NAME;
			SQLiteDatabase db = null;
			// Holds the same path as databaseFileName, namely DB_PATH followed by
			// /databases/cxb.db.
			String dbfile = rootPath + DB_NAME;
			try {
				Log.i(TAG, "open and return");

				file = new File(dbfile);// dbfile是存放的文件路径名称
				// The asset is copied only when the file is missing, so an existing database on
				// the device is opened as it is.
				if (!file.exists()) {
					Log.i(TAG, "file");
					makeRootDirectory(rootPath);// 建立文件夹
					InputStream is = context.getResources().getAssets()
							.open(DB_NAME); // DB_NAME为建立的数据库名。
					// 先复制到临时文件,完整后再改名,复制中断时不留下残缺的数据库
					FileOutputStream fos = new FileOutputStream(dbfile + ".tmp");
					if (fos != null)
						Log.i(TAG, "fosnull");
					byte[] buffer = new byte[BUFFER_SIZE];
					int count = 0;
					// read returns -1 at the end of the stream, and the loop stops on a return of
					// 0 as well.
					while ((count = is.read(buffer)) > 0) {
						fos.write(buffer, 0, count);
						Log.e(TAG, "while");
						fos.flush();
					}
					fos.close();
					is.close();
					new File(dbfile + ".tmp").renameTo(file);
				}
				// openOrCreateDatabase creates an empty database if no file is present at this
				// path.
				db = SQLiteDatabase.openOrCreateDatabase(databaseFileName,
						null);
				return db;

			} catch (FileNotFoundException e) {
				Log.e(TAG, "File not found");
				e.printStackTrace();
			} catch (IOException e) {
				Log.e(TAG, "IO exception");
				e.printStackTrace();
			} catch (Exception e) {
				Log.e(TAG, "Exception " + e.toString());
				e.printStackTrace();
			}
			// Reached only through one of the catch blocks, so callers get null instead of an
			// exception.
			return null;
		}

		/**
		 * 目录不存在时创建目录
		 */
		public void makeRootDirectory(String filePath) {
			File file = null;
			try {
				file = new File(filePath);
				if (!file.exists()) {
					// mkdirs also creates any missing parent folders.
					file.mkdirs();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
