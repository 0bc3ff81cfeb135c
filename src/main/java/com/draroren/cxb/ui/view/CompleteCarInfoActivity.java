/*
 * Shows a CompleteCarInfoFragment built with this activity as its content as soon as it is
 * created.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

/**
 * 
 * 补全车辆信息
 * 
 */
public class CompleteCarInfoActivity extends BaseActivity {

	private CompleteCarInfoFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new CompleteCarInfoFragment(this);
		switchContent(fragment);
	}

}
