/*
 * Hosts MapGetAddFragment, which picks a place on the map and returns it as this activity's
 * result.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

public class MapGetAddActivity extends BaseActivity {
	private MapGetAddFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new MapGetAddFragment(this);
		switchContent(fragment);
	}

}
