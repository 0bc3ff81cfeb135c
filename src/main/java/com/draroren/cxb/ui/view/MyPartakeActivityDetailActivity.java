/*
 * Shows MyPartakeActivityDetailFragment, built with this activity, as the screen's content through
 * switchContent when the activity is created.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

public class MyPartakeActivityDetailActivity extends BaseActivity {

	private MyPartakeActivityDetailFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new MyPartakeActivityDetailFragment(this);
		switchContent(fragment);
	}

}
