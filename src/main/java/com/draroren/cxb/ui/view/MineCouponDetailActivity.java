/*
 * Hosts MineCouponDetailFragment, which reads the coupon id from this activity's intent extra
 * "id".
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

public class MineCouponDetailActivity extends BaseActivity {
	private MineCouponDetailFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new MineCouponDetailFragment(this);
		switchContent(fragment);
	}
}
