package com.draroren.cxb.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List view for use inside a scroll view: it measures itself tall enough for all its rows, so it
 * never scrolls on its own.
 */
public class UnscrollableListView extends ListView {

	public UnscrollableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size a spec holds makes ListView add up every row's height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// Only the height is opened up. The shift by 2 keeps the size within the 30 bits a
		// MeasureSpec leaves beside its two mode bits.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
