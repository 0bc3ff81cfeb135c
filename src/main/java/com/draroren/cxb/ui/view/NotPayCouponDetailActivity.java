/*
 * Hosts a NotPayCouponDetailFragment, passing itself so the fragment reads its intent and sets its
 * result.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

public class NotPayCouponDetailActivity extends BaseActivity {
	private NotPayCouponDetailFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new NotPayCouponDetailFragment(this);
		switchContent(fragment);
	}
}
