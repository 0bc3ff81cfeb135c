/*
 * Creates a DriverListFragment with this activity and shows it through switchContent.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

public class DriverListActivity extends BaseActivity{

	private DriverListFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		fragment = new DriverListFragment(this);
		switchContent(fragment);
	}
}
