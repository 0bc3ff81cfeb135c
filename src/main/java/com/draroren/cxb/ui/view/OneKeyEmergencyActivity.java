/*
 * Hosts OneKeyEmergencyFragment and has it clear its camera through clearCamera before the
 * activity finishes.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

public class OneKeyEmergencyActivity extends BaseActivity {

	private OneKeyEmergencyFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new OneKeyEmergencyFragment(this);
		switchContent(fragment);
	}
	
	@Override
	public void finish() {
		fragment.clearCamera();
		super.finish();
	}
}
