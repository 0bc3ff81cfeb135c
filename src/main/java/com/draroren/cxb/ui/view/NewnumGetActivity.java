/*
 * Hosts a NewnumGetFragment, passing itself in so the fragment can use this activity for results.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

public class NewnumGetActivity extends BaseActivity{

	private NewnumGetFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment=new NewnumGetFragment(this);
		switchContent(fragment);
	}

}
