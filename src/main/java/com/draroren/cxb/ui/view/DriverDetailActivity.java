/*
 * Creates a DriverDetailFragment with this activity, so its activity field is set, and shows it
 * through switchContent.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

public class DriverDetailActivity extends BaseActivity{

	private DriverDetailFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		fragment = new DriverDetailFragment(this);
		switchContent(fragment);
	}
}
