/*
 * Shows a CouponDrawbackFragment built with this activity as its content as soon as it is created.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

/**
 * 
 *退券及退款
 * 
 */
public class CouponDrawbackActivity extends BaseActivity {

	private CouponDrawbackFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new CouponDrawbackFragment(this);
		switchContent(fragment);
	}
    
}
