/*
 * Creates an EmergencyAssistantFragment bound to this activity and shows it through the inherited
 * switchContent after the base onCreate.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

/**
 * 紧急救援
 */
public class EmergencyAssistantActivity extends BaseActivity {

	private EmergencyAssistantFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		fragment = new EmergencyAssistantFragment(this);
		switchContent(fragment);
	}
}
