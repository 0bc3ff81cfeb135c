/*
 * Opens one of two SQLite database files under a fixed databases path, first copying the matching
 * bundled asset there when the file is missing. Each open method checks its target file and opens
 * it if present. Otherwise it creates the directory, streams the asset into the file in 1 KB
 * chunks, and calls itself again so the now-existing file is opened. A failed copy deletes the
 * partial file and returns null.
 */
package com.draroren.cxb.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * On first open, copies the bundled sqlite databases in assets to -> /data/data/com.draroren.cxb/databases
 */
public class CopySQL {
	SQLiteDatabase database;
	/**
	 * Filled from the asset named add_car.db; the file name and asset name differ.
	 */
	String targetPath = "data/data/com.draroren.cxb/databases/add_car_info.db";
	String targetPath1 = "data/data/com.draroren.cxb/databases/faultlight.db";
	/**
	 * Parent of both target files; mkdir creates only this last level, not any missing parents.
	 */
	String pathStr = "data/data/com.draroren.cxb/databases";

	/**
	 * Copies the asset database to a file if needed and opens it.
	 */
	public SQLiteDatabase openDatabase(Context context) {
		SQLiteDatabase database = null;
		System.out.println("targetPath:" + this.targetPath);
		File targetFile = new File(targetPath);
		if (targetFile.exists()) {
			Log.i("CopySQL_test", "存在数据库");
			database = SQLiteDatabase.openOrCreateDatabase(targetFile, null);
		} else {

			File pathStr = new File(this.pathStr);
			Log.i("CopySQL_test", "pathStr=" + pathStr);
			// mkdir also returns false when the directory already exists, so this branch does not
			// stop the copy.
			if (pathStr.mkdir()) {
				Log.i("test", "创建成功");
			} else {
				Log.i("test", "创建失败");
			}
			try {
				InputStream is = context.getAssets().open("add_car.db");
				Log.i("CopySQL_ADDCAR",is+"");
				FileOutputStream fos = new FileOutputStream(targetFile);
				Log.i("daoxila", "fos=" + fos);
				Log.i("daoxila", "targetFile=" + targetFile);
				byte[] buffer = new byte[1024];
				int count = 0;
				// read returns -1 at end of stream, which ends the loop; only the count bytes just
				// read are written.
				while ((count = is.read(buffer)) > 0) {
					Log.i("CopySQL_test", "得到");
					fos.write(buffer, 0, count);
				}
				fos.flush();

				fos.close();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				// On a failed copy this returns null; the partly written file is removed, so the
				// next call copies again.
				targetFile.delete();
				return database;
			}
			// The file now exists, so this recursive call takes the open branch and returns the
			// opened database.
			database = openDatabase(context);
		}
		return database;
	}
	/**
	 * Same flow as openDatabase, but copies the faultlight.db asset to targetPath1.
	 */
	public SQLiteDatabase openDatabaseForFaultlight(Context context) {
		SQLiteDatabase database = null;
		System.out.println("targetPath:" + this.targetPath1);
		File targetFile1 = new File(targetPath1);
		if (targetFile1.exists()) {
			Log.i("CopySQL_test", "存在数据库");
			database = SQLiteDatabase.openOrCreateDatabase(targetFile1, null);
		} else {

			File pathStr = new File(this.pathStr);
			Log.i("CopySQL_test", "pathStr=" + pathStr);
			if (pathStr.mkdir()) {
				Log.i("test", "创建成功");
			} else {
				Log.i("test", "创建失败");
			}
			try {
				InputStream is1 = context.getAssets().open("faultlight.db");
				Log.i("CopySQL_ADDCAR",is1+"");
				FileOutputStream fos = new FileOutputStream(targetFile1);
				Log.i("daoxila", "fos=" + fos);
				Log.i("daoxila", "targetFile=" + targetFile1);
				byte[] buffer = new byte[1024];
				int count = 0;
				while ((count = is1.read(buffer)) > 0) {
					Log.i("CopySQL_test", "得到");
					fos.write(buffer, 0, count);
				}
				fos.flush();

				fos.close();
				is1.close();
			} catch (IOException e) {
				e.printStackTrace();
				targetFile1.delete();
				return database;
			}
			// As in openDatabase, the second call finds the copied file and opens it.
			database = openDatabaseForFaultlight(context);
		}
		return database;
	}
}
