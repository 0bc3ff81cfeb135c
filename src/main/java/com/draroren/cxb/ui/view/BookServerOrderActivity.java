/*
 * Opens the contact-details screen for an order. invoke stores the AutoEntity in the static auto
 * before starting the activity, and onCreate hands that object to the fragment.
 */
package com.draroren.cxb.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.draroren.cxb.core.entity.AutoEntity;

public class BookServerOrderActivity extends BaseActivity {

	private BookServerOrderFragment fragment;
	/**
	 * Static hand-off slot: a later invoke overwrites it for any instance created afterwards.
	 */
	static AutoEntity auto;
	
	public static void invoke(Context context, AutoEntity list){
		auto = list;
		Intent intent=new Intent();
		intent.setClass(context,BookServerOrderActivity.class);
		context.startActivity(intent);
		
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new BookServerOrderFragment(this);
		switchContent(fragment);
		fragment.setAuto(auto);
	}
	
	
}
