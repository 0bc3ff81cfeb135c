/*
 * Creates a UsedCouponDetailFragment bound to this activity in onCreate and hands it to
 * switchContent as the screen content.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

/**
 * 历史优惠卷详情
 */
public class UsedCouponDetailActivity extends BaseActivity {
	private UsedCouponDetailFragment fragment;//历史优惠卷详情fragment	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new UsedCouponDetailFragment(this);
		switchContent(fragment);
	}	
}
