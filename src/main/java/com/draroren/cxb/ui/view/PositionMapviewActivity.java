/*
 * Hosts a PositionMapviewFragment constructed with this activity and hands it to switchContent as
 * the screen's content.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

public class PositionMapviewActivity extends BaseActivity {

	private PositionMapviewFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.fragment = new PositionMapviewFragment(this);
		this.switchContent(fragment);
	}
}
