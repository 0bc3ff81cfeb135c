/*
 * Hosts an OrderServiceNotItemFragment, built with this activity and installed through
 * switchContent when the activity is created.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

public class OrderServiceActivity extends BaseActivity {

	private OrderServiceNotItemFragment fragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new OrderServiceNotItemFragment(this);
		switchContent(fragment);
	}

	

}
