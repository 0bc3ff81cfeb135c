/*
 * Builds one tab per fault-light category read from the local database through FaultLightDBHelper,
 * with no network request. onActivityCreated finds the RadioGroup and the ViewPager first.
 * initTabs then loads the categories into typeList and binds their names together with a pager
 * adapter whose page at each position is a FaultLightItemFragment given that category's table.
 */
package com.draroren.cxb.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.draroren.cxb.R;
import com.draroren.cxb.core.db.FaultLightDBHelper;
import com.draroren.cxb.core.entity.FaultLightTepyEntity;
import com.draroren.cxb.ui.widget.ColumnTabs;

import java.util.ArrayList;
import java.util.List;

/**
 * 故障灯查询:每一类故障灯一个标签页,页内是该类的故障灯网格(FaultLightItemFragment,参数table)
 */
@SuppressLint("ValidFragment")
public class FaultLightFragment extends BaseFragment {

	private Activity activity;
	private RadioGroup typeGroup;
	private ViewPager viewPager;
	private List<FaultLightTepyEntity> typeList;

	public FaultLightFragment() {
	}

	public FaultLightFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fault_light_layout, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("故障灯查询");
		setLeftBtnVisible();
		initView();
		initTabs();
	}

	/** 初始化控件 */
	private void initView() {
		typeGroup = (RadioGroup) getView().findViewById(R.id.mRadioGroup_content);
		viewPager = (ViewPager) getView().findViewById(R.id.mViewPager);
	}

	/** 按数据库里的类别生成标签和页面 */
	private void initTabs() {
		// Read on the UI thread each time the view is created; typeList has to be filled before
		// binding, because getCount and getItem read it.
		typeList = new FaultLightDBHelper(activity).getFaultLightTypeList();
		List<String> names = new ArrayList<String>();
		for (FaultLightTepyEntity type : typeList) {
			names.add(type.name);
		}
		ColumnTabs.bind(activity, typeGroup, viewPager, names, new FragmentPagerAdapter(getFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				FaultLightItemFragment fragment = new FaultLightItemFragment(activity);
				Bundle bundle = new Bundle();
				// Each page receives only its category's table name; the position indexes
				// typeList, so tab i and page i describe the same category.
				bundle.putString("table", typeList.get(position).table);
				fragment.setArguments(bundle);
				return fragment;
			}

			@Override
			public int getCount() {
				return typeList.size();
			}
		});
	}
}
