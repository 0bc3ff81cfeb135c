/*
 * Draws the 26 letters evenly down the view's height and turns touches into letters. Each down or
 * move event maps the y position to a row. A move onto a new, valid row highlights it and calls
 * the listener once. Lifting or cancelling clears the highlight and the dimmed background.
 */
package com.draroren.cxb.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A-Z letter bar beside the brand list: touching or sliding over a letter reports it to the
 * listener, which scrolls the list to that letter's section.
 */
public class AddCarLetterListView extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F",
			"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
			"T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private int choose = -1;// 当前按下的字母
	private Paint paint = new Paint();

	public AddCarLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		// Converts 12sp to pixels with scaledDensity, so the letters follow the user's font-size
		// setting.
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float singleHeight = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.rgb(0x1e, 0x88, 0xe5) : Color.DKGRAY);
			paint.setFakeBoldText(i == choose);
			// The baseline sits half a row plus half the text size below the row's top. Example: a
			// height of 520 gives rows of 20, and with 24px text row 0's baseline is (20+24)/2 =
			// 22.
			canvas.drawText(LETTERS[i], getWidth() / 2f, singleHeight * i
					+ (singleHeight + paint.getTextSize()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 按y坐标算出触摸的字母
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			setBackgroundColor(0x40000000);
			// Example: y of 250 on a 520px view gives 250/520*26 = 12.5, so index 12, which is M.
			// Dragging above or below the view gives an index outside 0..25, which is ignored.
			// Staying on the same letter does not call the listener again.
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener
							.onTouchingLetterChanged(LETTERS[index]);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
			break;
		}
		// Returns true for every event, so the view keeps receiving the move and up events of the
		// gesture.
		return true;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
