/*
 * Hosts an ActiveFabuFragment built with this activity, shown through switchContent after the base
 * onCreate runs.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

public class ActiveFabuActivity extends BaseActivity{
	private ActiveFabuFragment fragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment=new ActiveFabuFragment(this);
		switchContent(fragment);
	}
}
