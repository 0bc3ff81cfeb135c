/*
 * Hosts a PublicNoticeFragment built with this activity and shows it through switchContent.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

public class PublicNoticeActivity extends BaseActivity {
	private PublicNoticeFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new PublicNoticeFragment(this);
		switchContent(fragment);
	}
}
