/*
 * Touch-gesture contract: takes motion events, reports scaling or dragging, and notifies a set
 * listener.
 */
package com.draroren.cxb.ui.widget.photoview;

import android.view.MotionEvent;

public interface GestureDetector {

	boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    boolean isDragging();

	void setOnGestureListener(OnGestureListener listener);

}
