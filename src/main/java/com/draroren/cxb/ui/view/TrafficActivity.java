/*
 * Creates a TrafficFragment bound to this activity in onCreate and hands it to switchContent as
 * the screen content.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

/**
 * 公共交通
 */
public class TrafficActivity extends BaseActivity {
	private TrafficFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new TrafficFragment(this);
		switchContent(fragment);
	}
}
