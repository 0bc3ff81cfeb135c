/*
 * Shows a driver detail list. onCreateView inflates the layout. onActivityCreated then sets the
 * title, shows the left button and calls initView, which binds a DriverDetailAdapter to the list
 * view. The adapter is built from the activity given to the constructor, so only the one-argument
 * constructor gives it a non-null activity.
 */
package com.draroren.cxb.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.draroren.cxb.R;
import com.draroren.cxb.ui.widget.adapter.DriverDetailAdapter;

@SuppressLint("ValidFragment")
public class DriverDetailFragment extends BaseFragment{

	private Activity activity;
	
	private ListView driverListView;
	
	DriverDetailAdapter adapter;
	
	public DriverDetailFragment() {
	}
	
	public DriverDetailFragment(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.driver_detail_layout, null);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		setTitle("司机详情");
		setLeftBtnVisible();
		initView();
		setListener();
	}
	
	/**
	 * getView returns the view from onCreateView, which is available by the time onActivityCreated
	 * calls this.
	 */
	public void initView(){
		View view = getView();
		adapter = new DriverDetailAdapter(activity);
		driverListView = (ListView)view.findViewById(R.id.driver_listview);
		driverListView.setAdapter(adapter);
	}
	
	public void setListener(){
		
	}
	
	@Override
	public void onClick(View v){
		super.onClick(v);
	}
}
