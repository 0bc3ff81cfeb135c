package com.draroren.cxb.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The garage's scroll view; the car list inside it (UnscrollableListView) shows all its rows, so
 * this view does the scrolling.
 */
public class MyScrollView extends ScrollView {

	/**
	 * Behaves exactly as ScrollView. Only this constructor is declared.
	 */
	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
