package com.draroren.cxb.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件到SD卡
 */
public class HttpDownloader {

	/**
	 * 把urlStr下载到SD卡的 path/fileName
	 * 
	 * @return 0 下载成功, 1 文件已存在, -1 下载失败
	 */
	public int downfile(String urlStr, String path, String fileName) {
		File dir = new File(Environment.getExternalStorageDirectory(), path);
		File file = new File(dir, fileName);
		if (file.exists()) {
			return 1;
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(urlStr).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return -1;
			}
			in = conn.getInputStream();
			dir.mkdirs();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			out = null;
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} finally {
			try {
				if (out != null) {
					// 没有下载完,删掉不完整的文件
					out.close();
					file.delete();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
