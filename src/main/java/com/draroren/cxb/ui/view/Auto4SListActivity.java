/*
 * Hosts Auto4SListFragment, passing itself to the constructor, and shows it via switchContent on
 * creation.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

public class Auto4SListActivity extends BaseActivity {

	private Auto4SListFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new Auto4SListFragment(this);
		switchContent(fragment);
	}
}
