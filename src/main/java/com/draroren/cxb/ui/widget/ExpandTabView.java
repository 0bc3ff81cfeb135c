/*
 * Builds one toggle button per panel in setValue and shows the panels in a single PopupWindow,
 * created on first use and anchored below the row. A tab click first dismisses any open popup, and
 * its onDismiss unchecks every tab. If the click turned the tab on, the popup then reopens with
 * that tab's panel, so clicking the open tab just closes it. setTitle and getTitle read and change
 * a tab's label by index, and ignore indexes out of range.
 */
package com.draroren.cxb.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.draroren.cxb.R;

import java.util.ArrayList;

/**
 * 筛选栏
 * <p>
 * A row of tabs, one per panel: tapping a tab drops its panel down below the row in a popup,
 * tapping it again (or onPressBack) folds it up. The owner names the tabs after the choices made.
 */
public class ExpandTabView extends LinearLayout implements PopupWindow.OnDismissListener {

	private final ArrayList<ToggleButton> mToggleButtons = new ArrayList<ToggleButton>();
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private PopupWindow mPopupWindow;

	public ExpandTabView(Context context) {
		super(context);
	}

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置各标签的文字及其弹出的视图，两者按下标对应
	 */
	public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray) {
		removeAllViews();
		mToggleButtons.clear();
		// The panel list is kept by reference. Tab i opens viewArray[i], so textArray needs at
		// least as many entries.
		mViewArray = viewArray;
		for (int i = 0; i < viewArray.size(); i++) {
			final int position = i;
			ToggleButton tButton = (ToggleButton) LayoutInflater.from(getContext()).inflate(
					R.layout.toggle_button, this, false);
			setText(tButton, textArray.get(i));
			tButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// isChecked is read before onPressBack, because dismissing calls onDismiss,
					// which unchecks every tab, this one included.
					boolean open = ((ToggleButton) v).isChecked();
					onPressBack();
					if (open) {
						show(position);
					}
				}
			});
			addView(tButton);
			mToggleButtons.add(tButton);
		}
	}

	public void setTitle(String title, int position) {
		if (position >= 0 && position < mToggleButtons.size()) {
			setText(mToggleButtons.get(position), title);
		}
	}

	public String getTitle(int position) {
		if (position >= 0 && position < mToggleButtons.size()) {
			return mToggleButtons.get(position).getText().toString();
		}
		// An index outside the tabs gives an empty title instead of an exception.
		return "";
	}

	/**
	 * 收起弹出的视图
	 * 
	 * @return 是否有视图被收起
	 */
	public boolean onPressBack() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			return true;
		}
		return false;
	}

	@Override
	public void onDismiss() {
		for (ToggleButton tButton : mToggleButtons) {
			tButton.setChecked(false);
		}
	}

	private void show(int position) {
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(getContext());
			mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
			mPopupWindow.setOnDismissListener(this);
		}
		View view = mViewArray.get(position);
		// A view can have only one parent, so the panel is detached from any earlier container
		// before it becomes the popup's content.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		mPopupWindow.setContentView(view);
		// Re-checks this tab after onDismiss has cleared it, so the tab whose panel is open shows
		// as selected.
		mToggleButtons.get(position).setChecked(true);
		mPopupWindow.showAsDropDown(this);
	}

	private void setText(ToggleButton tButton, String text) {
		// The on text and off text are set to the same string, so the label does not change when
		// the toggle flips.
		tButton.setTextOn(text);
		tButton.setTextOff(text);
		tButton.setText(text);
	}
}
