/*
 * Draws one inactive dot per ViewFlow item, plus one active dot on top whose x follows the flow's
 * horizontal scroll, so it slides between dots during a swipe. The ViewFlow is given through
 * setViewFlow and then reports onScrolled and onSwitched, and each of these triggers a redraw.
 * Colours, radius, spacing and centring come from XML attributes, with defaults.
 */
package com.draroren.cxb.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.draroren.cxb.R;

/**
 * ViewFlow的圆点指示器:每项一个圆点,当前项的圆点随滑动移动
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private float radius;
	private float circleSeparation;
	private boolean centered;
	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewFlow viewFlow;
	private int currentScroll;
	private int flowWidth;

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		activePaint.setColor(a.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF));
		inactivePaint.setColor(a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0x66FFFFFF));
		radius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 4 * density);
		// Spacing is measured centre to centre and defaults to three radii. A 4dp dot therefore
		// leaves a 4dp gap.
		circleSeparation = a.getDimension(R.styleable.CircleFlowIndicator_circleSeparation, 3 * radius);
		centered = a.getBoolean(R.styleable.CircleFlowIndicator_centered, true);
		a.recycle();
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		// The width may be 0 if the flow has not been laid out yet. onDraw then uses the selected
		// position instead of the scroll.
		flowWidth = view.getWidth();
		requestLayout();
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		currentScroll = h;
		flowWidth = viewFlow.getWidth();
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		invalidate();
	}

	private int count() {
		return viewFlow == null ? 0 : viewFlow.getViewsCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = count();
		if (count <= 0)
			return;
		float left = getPaddingLeft() + radius;
		if (centered)
			left = (getWidth() - (count - 1) * circleSeparation) / 2;
		float y = getPaddingTop() + radius;
		for (int i = 0; i < count; i++)
			canvas.drawCircle(left + i * circleSeparation, y, radius, inactivePaint);
		// Scroll divided by width gives a fractional page. Example: a scroll of 540 on a flow 360
		// wide gives 1.5, so the active dot sits halfway between dots 1 and 2. Taking it modulo
		// count keeps it within the row.
		float page = flowWidth == 0 ? viewFlow.getSelectedItemPosition() % count
				: (currentScroll / (float) flowWidth) % count;
		canvas.drawCircle(left + page * circleSeparation, y, radius, activePaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width runs from the first dot's left edge to the last dot's right edge, plus
		// padding. With one dot or none it is a single diameter.
		int width = (int) (getPaddingLeft() + getPaddingRight() + 2 * radius + Math.max(0, count() - 1)
				* circleSeparation);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}
}
