/*
 * Creates a ForgetPassNextFragment bound to this activity and shows it through switchContent after
 * the base onCreate.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

public class ForgetPassNextActivity extends BaseActivity {
	
	private ForgetPassNextFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		fragment = new ForgetPassNextFragment(this);
		switchContent(fragment);
	}
}
