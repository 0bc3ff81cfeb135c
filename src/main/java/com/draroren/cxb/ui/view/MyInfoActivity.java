/*
 * Shows the profile screen in a MyInfoFragment and forwards crop results to it, because the crop
 * is started from this activity rather than from the fragment.
 */
package com.draroren.cxb.ui.view;

import android.content.Intent;
import android.os.Bundle;

/**
 * 我的资料
 */
public class MyInfoActivity extends BaseActivity {

	/**
	 * Set in onCreate, so it exists before any crop result can arrive.
	 */
	private MyInfoFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new MyInfoFragment(this);
		switchContent(fragment);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 裁剪由 BitmapCropper 从本 Activity 发起，结果交给 fragment
		if (requestCode == BaseFragment.CROP) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
