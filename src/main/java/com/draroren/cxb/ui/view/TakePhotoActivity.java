/*
 * Hosts a TakePhotoFragment that is built with this activity.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

public class TakePhotoActivity extends BaseActivity {

	private TakePhotoFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new TakePhotoFragment(this);
		switchContent(fragment);
	}

}
