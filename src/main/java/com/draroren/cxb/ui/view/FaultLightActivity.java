/*
 * Creates a FaultLightFragment bound to this activity and shows it through the inherited
 * switchContent after the base onCreate.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

/**
 * 故障灯
 */
public class FaultLightActivity extends BaseActivity {

	private FaultLightFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		fragment = new FaultLightFragment(this);
		switchContent(fragment);
	}
}
