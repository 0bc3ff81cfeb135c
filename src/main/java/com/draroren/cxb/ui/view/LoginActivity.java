/*
 * Hosts the login screen by creating a LoginFragment bound to this activity and handing it to
 * switchContent during onCreate.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {

	private LoginFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new LoginFragment(this);
		switchContent(fragment);
	}
}
