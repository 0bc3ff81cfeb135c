/*
 * Hosts CityListFragment, created with this activity and shown as content in onCreate.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

public class CityListActivity extends BaseActivity {

	private CityListFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new CityListFragment(this);
		switchContent(fragment);
	}

	
}
