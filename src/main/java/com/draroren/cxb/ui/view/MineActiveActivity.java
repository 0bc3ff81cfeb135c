/*
 * Hosts MineActiveFragment as its only content and passes itself to the fragment's constructor.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

public class MineActiveActivity extends BaseActivity {
	private MineActiveFragment fragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment=new MineActiveFragment(this);
		switchContent(fragment);
	}

}
