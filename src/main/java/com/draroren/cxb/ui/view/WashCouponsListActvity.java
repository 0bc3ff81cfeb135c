/*
 * Hosts WashCouponsListFragment, creating it with this activity and showing it through
 * switchContent on each onCreate.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

public class WashCouponsListActvity extends BaseActivity {
	private WashCouponsListFragment fragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new WashCouponsListFragment(this);
		switchContent(fragment);
		
	}
}
