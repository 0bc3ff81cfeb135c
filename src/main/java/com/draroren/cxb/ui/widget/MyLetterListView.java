package com.draroren.cxb.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The A-Z letter bar beside the city list: the same bar as the brand list's. Touching or sliding
 * over a letter reports it to the listener, which scrolls the list to that letter's section.
 */
public class MyLetterListView extends AddCarLetterListView {

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Extends the base listener, so an implementation can be passed to
	 * setOnTouchingLetterChangedListener.
	 */
	public interface OnTouchingLetterChangedListener extends
			AddCarLetterListView.OnTouchingLetterChangedListener {
	}
}
