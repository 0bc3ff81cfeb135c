/*
 * Hosts WriteCommentFragment, which reads its activity_id and pid extras from this activity's
 * intent.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

public class WriteCommentActivity extends BaseActivity {

	private WriteCommentFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
			fragment = new WriteCommentFragment(this);
			switchContent(fragment);
		
	}
}
