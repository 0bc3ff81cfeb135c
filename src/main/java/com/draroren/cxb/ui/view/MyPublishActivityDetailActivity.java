/*
 * Hosts MyPublishActivityDetailFragment and hands it this activity, so the fragment can read the
 * launching intent.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

public class MyPublishActivityDetailActivity extends BaseActivity{

	private MyPublishActivityDetailFragment fragment;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment=new MyPublishActivityDetailFragment(this);
		switchContent(fragment);
	}
}
