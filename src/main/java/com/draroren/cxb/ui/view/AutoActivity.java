/*
 * Hosts an AutoFragment as the screen content, placed by BaseActivity.switchContent after the base
 * layout.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

public class AutoActivity extends BaseActivity {
	private AutoFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new AutoFragment(this);
		switchContent(fragment);
	}
}
