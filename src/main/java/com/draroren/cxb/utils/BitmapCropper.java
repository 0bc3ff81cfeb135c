package com.draroren.cxb.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 图片裁剪:交给系统的裁剪页面,结果写入目标文件,裁剪页面返回的Intent的action为目标文件的Uri
 */
public class BitmapCropper {

	/**
	 * 把图片裁剪成边长为 size 的正方形,保存到 dst,由 activity 以 requestCode 接收结果
	 */
	public static void cropSquarePicture(Activity activity, File src, File dst, int size,
			int requestCode) throws IOException {
		if (src == null || !src.exists()) {
			throw new FileNotFoundException(String.valueOf(src));
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(src), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(dst));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		activity.startActivityForResult(intent, requestCode);
	}
}
