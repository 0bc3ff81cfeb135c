/*
 * Button that draws a bitmap icon centered along its top edge and shifts its own text down below
 * it. The icon comes from an "icon" attribute in a custom namespace at construction. Either
 * setIcon overload can replace it later, and each one redraws.
 */
package com.draroren.cxb.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

import com.draroren.cxb.R;

public class ImageTextButton extends Button {
	private Bitmap bitmap;
	private final String namespace = "http://www.javaeye.com/custom";
	private int resourceId = 0;

	public ImageTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);

		// If the attribute is absent, the resource id falls back to R.drawable.icon.
		resourceId = attrs.getAttributeResourceValue(namespace, "icon",
				R.drawable.icon);
		bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
		setTextSize(12);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Centers the icon horizontally: a width of 100 with a 40-pixel icon gives x = 30.
		int x = (getMeasuredWidth() - bitmap.getWidth()) >> 1;
		int y = 0;
		canvas.drawBitmap(bitmap, x, y, null);
		// Moves the text origin so the text is drawn one text height above the vertical middle
		// instead of in its usual place.
		canvas.translate(0, (getMeasuredHeight() >> 1) - (int) getTextSize());
		super.onDraw(canvas);
	}

	public void setIcon(Bitmap bitmap) {
		this.bitmap = bitmap;
		invalidate();
	}

	public void setIcon(int resId) {
		this.bitmap = BitmapFactory.decodeResource(getResources(), resId);
		invalidate();
	}
	

}
