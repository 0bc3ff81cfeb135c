/*
 * Hosts a PingjiaListFragment built with this activity, so the fragment can read the activity's
 * "id" extra.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

/**
 * 评价列表
 * 
 */
public class PingjiaListActivity extends BaseActivity {

	private PingjiaListFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new PingjiaListFragment(this);
		this.switchContent(fragment);
	}
}
