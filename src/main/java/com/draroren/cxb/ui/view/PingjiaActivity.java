/*
 * Hosts a PingjiaFragment built with this activity, so the fragment can read its intent and finish
 * it.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

/**
 * 评价
 * 
 */
public class PingjiaActivity extends BaseActivity {

	private PingjiaFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.fragment = new PingjiaFragment(this);
		this.switchContent(fragment);
	}
}
