/*
 * Opens the booking calendar for an AutoEntity handed over through the static auto, set in invoke
 * before the activity starts. The public gesture and month methods forward to the CalendarFragment
 * created in onCreate.
 */
package com.draroren.cxb.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.draroren.cxb.core.entity.AutoEntity;

public class CalendarActivity extends BaseActivity {
	private CalendarFragment fragment;
	
	static AutoEntity auto;

	public static void invoke(Context context, AutoEntity list) {
		auto = list;
		Intent intent = new Intent();
		intent.setClass(context, CalendarActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new CalendarFragment(this);
		switchContent(fragment);
		fragment.setAuto(auto);
	}
	
	/**
	 * These delegates are meant to be called only after onCreate has created the fragment.
	 */
	public void createVelocityTracker(MotionEvent event) {
		fragment.createVelocityTracker(event);
	}
	
	public boolean DoIt(){
		return fragment.DoIt();
	}

	public void LastMonth() {
		fragment.LastMonth();
	}

	public void NextMonth() {
		fragment.NextMonth();
	}

	public void recycleVelocityTracker() {
		fragment.recycleVelocityTracker();
	}

}
