/*
 * Hosts MineCouponFragment as its only content and passes itself to the fragment's constructor.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

public class MineCouponActivity extends BaseActivity {
	private MineCouponFragment fragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment=new MineCouponFragment(this);
		switchContent(fragment);
	}

}
