/*
 * Hosts SettingFragment and passes itself in for the version check and the about page.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

public class SettingActivity extends BaseActivity {
	private SettingFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new SettingFragment(this);
		switchContent(fragment);
	}
}
