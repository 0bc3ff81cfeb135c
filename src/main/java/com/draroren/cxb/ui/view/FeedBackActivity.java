/*
 * Creates a FeedBackFragment bound to this activity and shows it through the inherited
 * switchContent after the base onCreate.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity {

	private FeedBackFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		fragment = new FeedBackFragment(this);
		switchContent(fragment);
	}
}
