/*
 * Hosts ShareLocationFragment and routes closing through it: finish() only calls the fragment's
 * Stop(), and ko() reaches the platform finish.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

public class ShareLocationActivity extends BaseActivity {
	private ShareLocationFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new ShareLocationFragment(this);
		switchContent(fragment);
	}
	@Override
	public void finish() {
		fragment.Stop();
	}

	/**
	 * Package-private path to the platform finish that skips the override above.
	 */
	void ko() {
		super.finish();
	}
}
