/*
 * Hosts a ShowImageFragment that is built with this activity, so the fragment can read this
 * activity's intent and finish it.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

public class ShowImageActivity extends BaseActivity {

	private ShowImageFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new ShowImageFragment(this);
		switchContent(fragment);
	}

}
