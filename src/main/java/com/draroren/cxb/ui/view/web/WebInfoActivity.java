/*
 * Hosts a WebInfoFragment, built with this activity as its context, and shows it through
 * BaseActivity's switchContent right after the base onCreate.
 */
package com.draroren.cxb.ui.view.web;

import android.os.Bundle;

import com.draroren.cxb.ui.view.BaseActivity;

public class WebInfoActivity extends BaseActivity {

	private WebInfoFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new WebInfoFragment(this);
		switchContent(fragment);

	}

}
