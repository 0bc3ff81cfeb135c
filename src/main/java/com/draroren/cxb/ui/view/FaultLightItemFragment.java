/*
 * Shows fault-light entries from a local database table in a grid. The table name comes from the
 * "table" fragment argument, which is read in onCreateView. onActivityCreated then builds the grid
 * and its adapter before loading the rows through FaultLightDBHelper. The loaded list is kept in a
 * field so that a tap can look up the entry by grid position. The tap opens WebInfoActivity with a
 * detail URL built from that entry's id, its name as the title and a "share" flag.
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
import android.widget.GridView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.db.FaultLightDBHelper;
import com.draroren.cxb.core.entity.FaultLightEntity;
import com.draroren.cxb.ui.view.web.WebInfoActivity;
import com.draroren.cxb.ui.widget.adapter.FaultLightGridAdapter;

import java.util.List;

/**
 * 故障灯列表
 */
@SuppressLint("ValidFragment")
public class FaultLightItemFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private GridView grid;
	private FaultLightGridAdapter adapter;
	
	private Activity activity;
	private String table;
	
	public FaultLightItemFragment() {}
	
	public FaultLightItemFragment(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.faultlight_layout, null);
		
		Bundle bundle = getArguments();  
        // With no arguments the table name becomes the empty string rather than null before it is
        // passed to getFaultLightList.
        table = bundle != null ? bundle.getString("table") : "";
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		initView();
		// initView must precede getList, because getList hands the loaded rows to the adapter that
		// initView creates.
		getList();
	}
	
	private FaultLightDBHelper helper;
	private List<FaultLightEntity> list;
	private void getList() {
		// The helper is built with the activity from the constructor, while the adapter uses
		// getActivity().
		helper = new FaultLightDBHelper(activity);
		list = helper.getFaultLightList(table);
		
		adapter.setList(list);
	}
	
	/** 初始化控件 */
	private void initView() {
		grid = (GridView) getView().findViewById(R.id.grid_faultlight);
		adapter = new FaultLightGridAdapter(getActivity());
		
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), WebInfoActivity.class);
		// The URL is the fixed prefix, then the entity id, then an empty token segment; id 12
		// gives ".../detail/id/12/token/". The position indexes the same list given to the
		// adapter, so a tap maps to the entry shown in that cell.
		intent.putExtra("url", "http://carservice.example/4sappv3/index.php?s=/Jmobile/TroubleLight/detail/id/"
				+ list.get(position).getId() + "/token/");
		intent.putExtra("title", list.get(position).getName());
		intent.putExtra("flag", "share");
		
		startActivity(intent);
	}
}
