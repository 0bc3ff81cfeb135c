/*
 * Creates a ForgetPassFragment bound to this activity and shows it with switchContent after the
 * base onCreate.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

public class ForgetPassActivity extends BaseActivity {
	private ForgetPassFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		fragment = new ForgetPassFragment(this);
		switchContent(fragment);
	}
}
