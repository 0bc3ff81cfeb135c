package com.draroren.cxb.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按尺寸缩小读取图片,减少内存开销
 */
public class ResetBitmap {

	/**
	 * 计算缩小倍数(2的幂):缩小后每条边不超过minSideLength,像素总数不超过maxNumOfPixels。
	 * options须已用inJustDecodeBounds读出图片尺寸;尺寸未知时为1
	 */
	public static int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int w = options.outWidth;
		int h = options.outHeight;
		int sample = 1;
		// Unknown size (bounds not read or decode failed) gives 1, meaning no scaling.
		if (w <= 0 || h <= 0) {
			return sample;
		}
		// Doubles until every limit holds. For example, 1000x800 with minSideLength 400 and
		// maxNumOfPixels 120000 stops at 4, which gives 250x200.
		while (w / sample > minSideLength || h / sample > minSideLength
				|| (long) (w / sample) * (h / sample) > maxNumOfPixels) {
			sample *= 2;
		}
		return sample;
	}

	/**
	 * 读取图片文件,缩小到不超过width x height;读不出时返回null
	 */
	public Bitmap getBitmapFromFile(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// Only the size is read into opts; no pixels are allocated on this pass.
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = computeSampleSize(opts, Math.max(width, height),
				width * height);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}
}
