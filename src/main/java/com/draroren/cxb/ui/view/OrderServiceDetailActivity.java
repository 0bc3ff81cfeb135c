/*
 * Hosts an OrderServiceDetailFragment, built with this activity and installed through
 * switchContent when the activity is created.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

public class OrderServiceDetailActivity extends BaseActivity {

	private OrderServiceDetailFragment fragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new OrderServiceDetailFragment(this);
		switchContent(fragment);
	}
	

}
