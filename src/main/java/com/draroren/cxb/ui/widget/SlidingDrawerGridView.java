/*
 * Makes a GridView report its full content height so an outer scrolling page scrolls it: onMeasure
 * swaps the height spec for AT_MOST with Integer.MAX_VALUE >> 2, the largest size a spec holds,
 * since its top two bits carry the mode.
 */
package com.draroren.cxb.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在可滚动页面里的网格:按全部内容的高度测量,不自己滚动,由外层页面一起滑动
 */
public class SlidingDrawerGridView extends GridView {

	public SlidingDrawerGridView(Context context) {
		super(context);
	}

	public SlidingDrawerGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlidingDrawerGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
