/*
 * Hosts OneCouponsListFragment, built with this activity and shown through switchContent in
 * onCreate.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

public class OneCouponsListActvity extends BaseActivity {

	private OneCouponsListFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new OneCouponsListFragment(this);
		switchContent(fragment);
	}
}
