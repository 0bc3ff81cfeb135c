/*
 * Shows an AddCarFragment as its content and passes the back key to that fragment's back method.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

public class AddCarActivity extends BaseActivity{
	private AddCarFragment fragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment=new AddCarFragment(this);
		switchContent(fragment);
	}
	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so the default back action happens only if back()
		// does it.
		fragment.back();
	}
}
