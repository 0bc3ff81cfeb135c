/*
 * Hosts a RegisterFragment built with this activity and shows it through switchContent.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

public class RegisterActivity extends BaseActivity {
	private RegisterFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new RegisterFragment(this);
		switchContent(fragment);
	}

}
