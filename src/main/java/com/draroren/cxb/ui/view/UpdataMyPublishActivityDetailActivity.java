/*
 * Creates an UpdataMyPublishActivityDetailFragment bound to this activity in onCreate and hands it
 * to switchContent as the screen content.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

/**
 * 更新我的发布
 */
public class UpdataMyPublishActivityDetailActivity extends BaseActivity {
	private UpdataMyPublishActivityDetailFragment fragment;//更新我的发布fragment	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new UpdataMyPublishActivityDetailFragment(this);
		switchContent(fragment);
	}	
}
