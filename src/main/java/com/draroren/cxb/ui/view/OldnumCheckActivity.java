/*
 * Hosts an OldnumCheckFragment, passing itself in so the fragment can use this activity.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

public class OldnumCheckActivity extends BaseActivity {
	
	private OldnumCheckFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment=new OldnumCheckFragment(this);
		switchContent(fragment);
	}

}
