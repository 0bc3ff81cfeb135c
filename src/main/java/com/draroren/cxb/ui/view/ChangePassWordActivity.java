/*
 * Hosts ChangePassWordFragment, created with this activity and placed as content in onCreate.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

public class ChangePassWordActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new ChangePassWordFragment(this);
		switchContent(fragment);
	}
	
	
	private ChangePassWordFragment fragment;

	

}
