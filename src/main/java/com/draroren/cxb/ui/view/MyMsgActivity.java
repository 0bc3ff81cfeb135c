/*
 * Shows MyMsgFragment, built with this activity, as the screen's content through switchContent.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

public class MyMsgActivity extends BaseActivity {

	private MyMsgFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new MyMsgFragment(this);
		switchContent(fragment);
	}

}
