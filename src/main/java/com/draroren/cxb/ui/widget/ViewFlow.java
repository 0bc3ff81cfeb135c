/*
 * Shows one adapter item at a time in a horizontally paged strip. setSelection loads the chosen
 * item and up to mSideBuffer neighbours on each side into loadedViews, laid side by side one
 * view-width apart, and scrollX picks the visible one. Drags move scrollX, and on release
 * snapToScreen starts a Scroller animation. computeScroll plays that animation and, when it ends,
 * postViewSwitched shifts the window by reusing the far-end view for the newly needed item.
 * flowRunnable can advance one page per timeSpan on the main Handler, and each item change is
 * reported to the FlowIndicator and the ViewSwitchListener.
 */
package com.draroren.cxb.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.draroren.cxb.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 横向滑动的轮播视图:一次显示适配器的一项,左右各预先载入mSideBuffer项,可按时间间隔自动翻页
 */
public class ViewFlow extends AdapterView<Adapter> {

	/**
	 * Release speed in pixels per second (velocity is computed per 1000 ms) above which the page
	 * turns however far it was dragged.
	 */
	private static final int SNAP_VELOCITY = 1000;

	/**
	 * Loaded children in adapter order; the view at list index i is laid out at x = i * width.
	 */
	private LinkedList<View> loadedViews = new LinkedList<View>();
	/**
	 * Index into loadedViews of the shown view; it differs from currentAdapterIndex by how many
	 * items are loaded before the shown one.
	 */
	private int currentBufferIndex;
	private int currentAdapterIndex;
	private int mSideBuffer = 2;
	private Adapter adapter;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private float lastMotionX;
	private boolean dragging;
	/**
	 * Buffer index a running snap will land on, or -1 when none is pending; computeScroll commits
	 * it once the Scroller finishes.
	 */
	private int nextScreen = -1;
	private FlowIndicator indicator;
	private ViewSwitchListener viewSwitchListener;
	private long timeSpan = 3000;
	private boolean autoFlow;
	private Handler handler = new Handler();

	/**
	 * Any adapter change rebuilds the buffer around the current item; setSelection clamps that
	 * item if the count shrank.
	 */
	private DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			setSelection(currentAdapterIndex);
		}

		@Override
		public void onInvalidated() {
			setSelection(currentAdapterIndex);
		}
	};

	private Runnable flowRunnable = new Runnable() {
		@Override
		public void run() {
			// Returning without reposting ends the loop after stopAutoFlowTimer.
			if (!autoFlow)
				return;
			// A tick during a drag or an animation is skipped, but the loop keeps going; at the
			// last loaded view snapToScreen clamps, so the strip stays put.
			if (!dragging && scroller.isFinished())
				snapToScreen(currentBufferIndex + 1);
			handler.postDelayed(this, timeSpan);
		}
	};

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	public ViewFlow(Context context) {
		super(context);
		init();
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
		mSideBuffer = a.getInt(R.styleable.ViewFlow_sidebuffer, mSideBuffer);
		a.recycle();
		init();
	}

	private void init() {
		scroller = new Scroller(getContext());
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
	}

	/** 指示器显示的圆点数 */
	public int getViewsCount() {
		return mSideBuffer;
	}

	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
		autoFlow = true;
		// Removing first keeps repeated starts from queuing several runnables, each of which would
		// repost itself.
		handler.removeCallbacks(flowRunnable);
		handler.postDelayed(flowRunnable, timeSpan);
	}

	public void stopAutoFlowTimer() {
		autoFlow = false;
		handler.removeCallbacks(flowRunnable);
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		indicator = flowIndicator;
		if (indicator != null)
			indicator.setViewFlow(this);
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		viewSwitchListener = listener;
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		this.adapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(dataSetObserver);
		// Always starts at item 0; with a null adapter this just clears the children.
		setSelection(0);
	}

	@Override
	public View getSelectedView() {
		return currentBufferIndex < loadedViews.size() ? loadedViews.get(currentBufferIndex) : null;
	}

	@Override
	public int getSelectedItemPosition() {
		return currentAdapterIndex;
	}

	/**
	 * 显示第position项,重建两侧的缓冲
	 */
	@Override
	public void setSelection(int position) {
		// Old views are offered to the adapter as convertView in list order; any that are not
		// reused are dropped.
		List<View> recycle = new ArrayList<View>(loadedViews);
		loadedViews.clear();
		removeAllViewsInLayout();
		currentBufferIndex = 0;
		// With no adapter or no items the view stays empty and no listener is notified.
		if (adapter == null || adapter.getCount() == 0) {
			currentAdapterIndex = 0;
			requestLayout();
			return;
		}
		// Example: 10 items, position 5, side buffer 2 loads items 3..7 and shows buffer index 2;
		// position 0 loads 0..2 with buffer index 0. The long arithmetic keeps position +
		// mSideBuffer from overflowing.
		position = Math.max(0, Math.min(position, adapter.getCount() - 1));
		int last = (int) Math.min((long) adapter.getCount() - 1, (long) position + mSideBuffer);
		for (int i = Math.max(0, position - mSideBuffer); i <= last; i++) {
			View convert = recycle.isEmpty() ? null : recycle.remove(0);
			loadedViews.addLast(makeAndAddView(i, true, convert));
			if (i == position)
				currentBufferIndex = loadedViews.size() - 1;
		}
		currentAdapterIndex = position;
		// Dropping a running snap keeps computeScroll from applying a stale nextScreen to the new
		// buffer.
		scroller.forceFinished(true);
		nextScreen = -1;
		requestLayout();
		// Before the first layout getWidth() is 0; onLayout repeats this scroll with the real
		// width.
		scrollTo(currentBufferIndex * getWidth(), 0);
		notifySwitched();
	}

	private View makeAndAddView(int position, boolean addToEnd, View convertView) {
		View child = adapter.getView(position, convertView, this);
		LayoutParams lp = child.getLayoutParams();
		if (lp == null)
			lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// addViewInLayout skips a layout request per child, and callers request one afterwards;
		// index -1 appends and 0 prepends, matching the view's place in loadedViews.
		addViewInLayout(child, addToEnd ? -1 : 0, lp, true);
		return child;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, heightMeasureSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// Height is the exact size when given, otherwise the tallest child resolved against the
		// spec.
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec
				.getSize(heightMeasureSpec) : resolveSize(maxHeight, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int childLeft = 0;
		for (View child : loadedViews) {
			child.layout(childLeft, 0, childLeft + width, child.getMeasuredHeight());
			childLeft += width;
		}
		// Re-aligning after each layout follows width changes, but it is skipped mid-drag or
		// mid-animation so the motion does not jump.
		if (!dragging && scroller.isFinished())
			scrollTo(currentBufferIndex * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = ev.getX();
			// A touch that lands during a snap animation is intercepted at once, so the finger
			// catches the page.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving sideways past the touch slop takes the gesture away from the children.
			if (Math.abs(ev.getX() - lastMotionX) > touchSlop) {
				dragging = true;
				lastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished())
				scroller.abortAnimation();
			lastMotionX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves left, which scrolls toward the next page.
			int deltaX = (int) (lastMotionX - ev.getX());
			if (!dragging && Math.abs(deltaX) > touchSlop)
				dragging = true;
			if (dragging) {
				lastMotionX = ev.getX();
				// Clamped so the strip cannot be dragged past the first or last loaded view.
				int max = (loadedViews.size() - 1) * getWidth();
				int to = Math.max(0, Math.min(max, getScrollX() + deltaX));
				scrollTo(to, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();
			// A fast rightward fling goes back one page and a fast leftward one goes forward one;
			// slower releases snap to the nearest page, e.g. width 100 and scrollX 260 give (260 +
			// 50) / 100 = 3.
			if (velocityX > SNAP_VELOCITY && currentBufferIndex > 0) {
				snapToScreen(currentBufferIndex - 1);
			} else if (velocityX < -SNAP_VELOCITY && currentBufferIndex < loadedViews.size() - 1) {
				snapToScreen(currentBufferIndex + 1);
			} else {
				int width = getWidth();
				snapToScreen(width == 0 ? currentBufferIndex : (getScrollX() + width / 2) / width);
			}
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		}
		return true;
	}

	private void snapToScreen(int whichScreen) {
		if (loadedViews.isEmpty())
			return;
		whichScreen = Math.max(0, Math.min(whichScreen, loadedViews.size() - 1));
		nextScreen = whichScreen;
		int dx = whichScreen * getWidth() - getScrollX();
		// Duration is twice the distance in ms, capped at 600: dx 150 takes 300 ms.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(600, Math.abs(dx) * 2));
		invalidate();
		// With no distance to travel, a computeScroll pass runs now instead of waiting for the
		// next draw.
		if (dx == 0)
			computeScroll();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		} else if (nextScreen != -1) {
			// direction is the signed number of pages moved; currentBufferIndex is updated before
			// postViewSwitched shifts the buffer.
			int direction = nextScreen - currentBufferIndex;
			currentBufferIndex = nextScreen;
			nextScreen = -1;
			postViewSwitched(direction);
		}
	}

	/**
	 * 翻过一页后移动缓冲:丢掉远端的一项,在另一端载入一项
	 */
	private void postViewSwitched(int direction) {
		if (direction == 0)
			return;
		currentAdapterIndex += direction;
		View recycle = null;
		if (direction > 0) {
			// Moving forward, the head view is dropped only once more than mSideBuffer items lie
			// before the new item; it is then reused for the item mSideBuffer ahead, if that
			// exists.
			if (currentAdapterIndex > mSideBuffer) {
				recycle = loadedViews.removeFirst();
				removeViewInLayout(recycle);
				// Removing the head shifts every remaining index down by one.
				currentBufferIndex--;
			}
			int newPosition = currentAdapterIndex + mSideBuffer;
			if (newPosition < adapter.getCount())
				loadedViews.addLast(makeAndAddView(newPosition, true, recycle));
		} else {
			// Moving backward mirrors this at the tail, and prepending shifts every index up,
			// hence the increment below.
			if (adapter.getCount() - 1 - currentAdapterIndex > mSideBuffer) {
				recycle = loadedViews.removeLast();
				removeViewInLayout(recycle);
			}
			int newPosition = currentAdapterIndex - mSideBuffer;
			if (newPosition >= 0) {
				loadedViews.addFirst(makeAndAddView(newPosition, false, recycle));
				currentBufferIndex++;
			}
		}
		requestLayout();
		// Re-scrolls so the same page stays on screen after the views moved within the list.
		scrollTo(currentBufferIndex * getWidth(), 0);
		notifySwitched();
	}

	private void notifySwitched() {
		View view = getSelectedView();
		if (indicator != null)
			indicator.onSwitched(view, currentAdapterIndex);
		if (viewSwitchListener != null)
			viewSwitchListener.onSwitched(view, currentAdapterIndex);
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (indicator != null) {
			// Converts the scroll into whole-adapter terms: adapter index 5 at buffer index 2 with
			// width 100 adds 300, so scrollX 200 is reported as 500, as if every item were laid
			// out.
			int offset = (currentAdapterIndex - currentBufferIndex) * getWidth();
			indicator.onScrolled(h + offset, v, oldh + offset, oldv);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The pending tick is cancelled while detached, but autoFlow is kept so onAttachedToWindow
		// restarts the timer.
		handler.removeCallbacks(flowRunnable);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoFlow)
			startAutoFlowTimer();
	}
}
