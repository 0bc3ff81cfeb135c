/*
 * Creates a PayFragment bound to this activity in onCreate and shows it through switchContent.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

public class PayActivity extends BaseActivity {
	private PayFragment fragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new PayFragment(this);
		switchContent(fragment);
	}
	
}
