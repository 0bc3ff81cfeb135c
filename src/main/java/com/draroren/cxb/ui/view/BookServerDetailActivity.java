/*
 * Shows a BookServerDetailFragment for a list of ServerEntity handed over through invoke.
 */
package com.draroren.cxb.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.draroren.cxb.core.entity.ServerEntity;

import java.util.List;

public class BookServerDetailActivity extends BaseActivity {

	private BookServerDetailFragment fragment;
	/**
	 * The list travels in a static field rather than in the Intent, so invoke must set it before
	 * the activity starts, and every instance shares it.
	 */
	static List<ServerEntity> list_data;

	public static void invoke(Context context, List<ServerEntity> list) {
		list_data = list;
		Intent intent = new Intent();
		intent.setClass(context, BookServerDetailActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fragment = new BookServerDetailFragment(this);
		fragment.setList(list_data);
		switchContent(fragment);

	}

}
