/*
 * Hosts AlbumFragment, handing it this activity, and shows it through switchContent on creation.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;

public class AlbumActivity extends BaseActivity {

	private AlbumFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        fragment = new AlbumFragment(this);
        switchContent(fragment);
	}

	
}
