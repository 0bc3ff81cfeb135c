/*
 * Shows a list of drivers in an XListView and opens a detail screen when a row is tapped.
 * onActivityCreated sets the title and back button, then runs initView, initParameter and
 * setListener in that order, because each step uses what the previous one set: the list view, then
 * the adapter. The adapter and the item clicks both use the activity passed to the second
 * constructor.
 */
package com.draroren.cxb.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.DriverEntity;
import com.draroren.cxb.ui.widget.XListView;
import com.draroren.cxb.ui.widget.adapter.DriverListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 代驾司机
 */
@SuppressLint("ValidFragment")
public class DriverListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private XListView listView;
	private DriverListAdapter adapter;
	
	private Activity activity;
	
	public DriverListFragment() {}
	
	public DriverListFragment(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.driver_list_layout, null);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setTitle("代驾司机");
		setLeftBtnVisible();
		
		// initView must run first because initParameter calls setAdapter on listView, and
		// setListener needs the adapter that initParameter creates.
		initView();
		initParameter();
		setListener();
	}
	
	/** 初始化控件 */
	private void initView() {
		listView = (XListView) getView().findViewById(R.id.driver_list_view);
	}
	
	/** 初始化默认参数 */
	private void initParameter() {
		adapter = new DriverListAdapter(activity);
		listView.setAdapter(adapter);
	}
	
	/** 设置布局监听 */
	private void setListener() {
		listView.setOnItemClickListener(this);
		
		List<DriverEntity> listEntity = new ArrayList<DriverEntity>();
		// The adapter receives four default-constructed DriverEntity objects, so the list always
		// shows exactly four rows with whatever those empty entities render.
		for(int i = 0; i < 4; i++) {
			DriverEntity entity = new DriverEntity();
			listEntity.add(entity);
		}
		adapter.setList(listEntity);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position and id are ignored, so every row opens the same DriverDetailActivity with no
		// extras.
		Intent intent = new Intent(activity, DriverDetailActivity.class);
		activity.startActivity(intent);
	}
}
