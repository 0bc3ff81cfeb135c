/*
 * Hosts a ShowPartakeInfoFragment that is built with this activity, so the fragment can read the
 * "id" extra from this activity's intent.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

public class ShowPartakeInfoActivity extends BaseActivity {

	private ShowPartakeInfoFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new ShowPartakeInfoFragment(this);
		switchContent(fragment);
	}

}
