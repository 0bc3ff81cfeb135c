/*
 * Hosts RegisterNextFragment and passes itself, so the fragment can read this activity's phoneNum
 * extra.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

public class RegisterNextActivity extends BaseActivity{
	private RegisterNextFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new RegisterNextFragment(RegisterNextActivity.this);
		switchContent(fragment);
	}
}
