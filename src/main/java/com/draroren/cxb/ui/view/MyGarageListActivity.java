/*
 * Shows the garage list screen: onCreate builds a MyGarageListFragment bound to this activity and
 * puts it on screen through switchContent.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

/**
 * 我的车库
 */
public class MyGarageListActivity extends BaseActivity {

	private MyGarageListFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new MyGarageListFragment(this);
		switchContent(fragment);
	}
}
