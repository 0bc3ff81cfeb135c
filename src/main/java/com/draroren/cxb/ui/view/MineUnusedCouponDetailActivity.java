/*
 * Hosts MineUnusedCouponDetailFragment, which MineCouponItemFragment opens for status "1" coupons,
 * passing the order number in the "id" extra.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

public class MineUnusedCouponDetailActivity extends BaseActivity {
	private MineUnusedCouponDetailFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new MineUnusedCouponDetailFragment(this);
		switchContent(fragment);
	}
}
