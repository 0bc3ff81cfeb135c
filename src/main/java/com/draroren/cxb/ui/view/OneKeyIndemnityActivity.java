/*
 * Hosts a OneKeyIndemnityFragment, built with this activity and installed through switchContent
 * when the activity is created.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

public class OneKeyIndemnityActivity extends BaseActivity {

	private OneKeyIndemnityFragment fragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new OneKeyIndemnityFragment(this);
		switchContent(fragment);
	}
	

}
