package com.draroren.cxb.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片缩略图加载:在后台线程按尺寸缩小读取图片文件,放入内存缓存后显示到ImageView
 */
public class ImageManager2 {

	private static ImageManager2 instance;

	private final LruCache<String, Bitmap> cache;
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Handler handler = new Handler(Looper.getMainLooper());

	private ImageManager2() {
		int size = (int) (Runtime.getRuntime().maxMemory() / 8);
		cache = new LruCache<String, Bitmap>(size) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static synchronized ImageManager2 from(Context context) {
		if (instance == null) {
			instance = new ImageManager2();
		}
		return instance;
	}

	/**
	 * 显示path处图片的缩略图(不超过width x height);读出之前显示resId。
	 * 文件不存在时抛出FileNotFoundException
	 */
	public void displayImage(final ImageView imageView, final String path,
			int resId, final int width, final int height) throws IOException {
		final String key = path + "_" + width + "x" + height;
		imageView.setTag(key);
		Bitmap bitmap = cache.get(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(resId);
		if (path == null || !new File(path).isFile()) {
			throw new FileNotFoundException(path);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = new ResetBitmap().getBitmapFromFile(path,
						width, height);
				if (loaded == null) {
					return;
				}
				cache.put(key, loaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 列表中的ImageView可能已被复用显示别的图片
						if (key.equals(imageView.getTag())) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}
}
