/*
 * Draws the adapter's items as text rows around a highlighted centre band, with no child views.
 * Drags from the GestureDetector feed doScroll directly, while flings run a Scroller whose
 * positions computeScroll turns into deltas for doScroll. doScroll adds pixels to scrollingOffset
 * and moves currentItem one step for each full row. justify snaps the leftover offset to a row
 * when the drag or fling ends, and startScrolling/finishScrolling bracket each motion for the
 * scroll listeners.
 */
package com.draroren.cxb.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件:竖排显示适配器的若干项,中间一行是当前项。上下拖动或快速滑动后停在最近的一项;
 * 当前项改变时通知OnWheelChangedListener,滚动开始和停下时通知OnWheelScrollListener。
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bandPaint = new Paint();
	/**
	 * Rows are twice the text size tall, e.g. 36 px text gives 72 px rows.
	 */
	private final int itemHeight;

	/** 当前项相对中间行的偏移(像素),向下为正 */
	private int scrollingOffset;
	/**
	 * Makes scroll listeners hear one start and one finish per motion.
	 */
	private boolean scrolling;
	/**
	 * Last Scroller y read by computeScroll; it is reset to 0 when each fling starts, so deltas
	 * begin there.
	 */
	private int lastScrollY;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				18, getResources().getDisplayMetrics());
		itemPaint.setTextSize(textSize);
		itemPaint.setColor(Color.GRAY);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setTextSize(textSize);
		valuePaint.setColor(Color.BLACK);
		valuePaint.setFakeBoldText(true);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		bandPaint.setColor(0x332BA9E1);
		itemHeight = (int) (textSize * 2);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Touching the wheel stops a running fling.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is positive when the finger moves up; negating it makes downward drags
				// increase the offset, which moves toward earlier items.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// Only the y axis flings, with bounds so wide the Scroller never hits them;
				// doScroll does the clamping at the ends.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scrollingOffset = 0;
		// A shorter adapter pulls currentItem back to its last item without notifying change
		// listeners.
		if (adapter != null && currentItem >= adapter.getItemsCount()) {
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设为当前项并通知变化;超出范围时循环滚轮取模,否则忽略
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Wraps both ways: with 5 items, -1 becomes 4 and 7 becomes 2.
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingFinished(this);
			}
		}
	}

	/**
	 * 偏移delta像素;每满一行换一个当前项,到两端(非循环)时停住
	 */
	private void doScroll(int delta) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		scrollingOffset += delta;
		// Integer division truncates toward zero: with 72 px rows an offset of 150 gives 2 steps
		// back and leaves 6, and -150 gives 2 steps forward.
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		if (!cyclic) {
			// Without wrapping, the steps are cut to what reaches the end: at item 1, an offset of
			// 150 stops at item 0 and leaves 78.
			if (pos < 0) {
				steps = currentItem;
				pos = 0;
			} else if (pos >= count) {
				steps = currentItem - count + 1;
				pos = count - 1;
			}
		}
		scrollingOffset -= steps * itemHeight;
		setCurrentItem(pos);
		// Pushing further at an end drops the leftover offset and stops any fling, so the wheel
		// cannot be dragged past its first or last item.
		if (!cyclic && ((currentItem == 0 && scrollingOffset > 0)
				|| (currentItem == count - 1 && scrollingOffset < 0))) {
			scrollingOffset = 0;
			scroller.forceFinished(true);
		}
		invalidate();
	}

	/** 停在最近的一项 */
	private void justify() {
		// More than half a row off rolls on into the next row, e.g. offset 50 with 72 px rows adds
		// 22; smaller offsets are simply zeroed.
		if (Math.abs(scrollingOffset) > itemHeight / 2) {
			doScroll(scrollingOffset > 0 ? itemHeight - scrollingOffset : -itemHeight - scrollingOffset);
		}
		scrollingOffset = 0;
		invalidate();
		finishScrolling();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		boolean handled = gestureDetector.onTouchEvent(event);
		// If the release started a fling, the scroller is running and computeScroll justifies when
		// the fling ends.
		if (event.getAction() == MotionEvent.ACTION_UP && scroller.isFinished()) {
			justify();
		}
		return handled || super.onTouchEvent(event);
	}

	@Override
	public void computeScroll() {
		if (!scroller.isFinished() && scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			// A fling reports a scroll start here too, since it may follow no onScroll.
			startScrolling();
			doScroll(delta);
			if (scroller.isFinished()) {
				justify();
			} else {
				postInvalidate();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		if (adapter != null) {
			// Width is the width of "0" times getMaximumLength() + 2: "0" at 20 px and length 4
			// give 120 px.
			width = (int) (valuePaint.measureText("0") * (adapter.getMaximumLength() + 2));
		}
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centerY = getHeight() / 2;
		canvas.drawRect(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2, bandPaint);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		// One row beyond half the visible count is drawn on each side, so rows sliding in at the
		// edges show while the wheel is offset.
		int half = VISIBLE_ITEMS / 2 + 1;
		// Subtracting the midpoint of ascent and descent centres each text on its row's y.
		float baseline = (valuePaint.descent() + valuePaint.ascent()) / 2;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset - baseline;
			// Only the centre row, the current item, uses the bold black paint.
			canvas.drawText(text, getWidth() / 2f, y, i == 0 ? valuePaint : itemPaint);
		}
	}
}
