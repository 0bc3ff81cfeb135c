/*
 * Hosts a BookServerFragment as the screen content, set through BaseActivity.switchContent after
 * the base layout.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

public class BookServerActivity extends BaseActivity {
	private BookServerFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new BookServerFragment(this);
		switchContent(fragment);

	}

	

}
