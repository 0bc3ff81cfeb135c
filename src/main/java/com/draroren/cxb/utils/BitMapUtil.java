package com.draroren.cxb.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 图片工具
 */
public class BitMapUtil {

	/**
	 * 按不超过 width x height 的尺寸(2的幂缩小)读取图片文件,文件不存在时返回null
	 */
	public static Bitmap getBitmapFromFile(File dst, int width, int height) {
		if (dst == null || !dst.exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(dst.getPath(), opts);
		int sample = 1;
		while (opts.outWidth / sample > width || opts.outHeight / sample > height) {
			sample *= 2;
		}
		opts.inSampleSize = sample;
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(dst.getPath(), opts);
	}
}
