// Stand-in for the Baidu map SDK: a marker icon, either a drawable resource id or a bitmap drawn
// from a view.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {
	private final int resourceId;
	private Bitmap bitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}

	public void recycle() {
		if (bitmap != null)
			bitmap.recycle();
		bitmap = null;
	}

	/** Stand-in's own: the drawable resource id, 0 if made from a view. */
	public int getResourceId() {
		return resourceId;
	}

	/** Stand-in's own: the bitmap drawn from a view (null if from a resource or recycled). */
	public Bitmap getBitmap() {
		return bitmap;
	}
}
