/*
 * Callbacks for drag deltas, fling start point and velocity, and a scale factor with point fx, fy.
 */
package com.draroren.cxb.ui.widget.photoview;

public interface OnGestureListener {

	void onDrag(float dx, float dy);

	void onFling(float startX, float startY, float velocityX, float velocityY);

	void onScale(float scaleFactor, float fx, float fy);

}
