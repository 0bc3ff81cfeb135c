/*
 * Shows the activity section as two swipeable columns, a 车友会 list and a 小白看车 list, plus a publish
 * button. The root view is inflated once and kept in a field, so later onCreateView calls detach
 * and return that same view. initColumns runs only on that first inflation and wires the
 * RadioGroup, the ViewPager and a two-page FragmentPagerAdapter together through ColumnTabs.bind.
 * Tapping the publish button opens LoginActivity when userId is empty and ActiveFabuActivity
 * otherwise.
 */
package com.draroren.cxb.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.draroren.cxb.R;
import com.draroren.cxb.ui.widget.ColumnTabs;
import com.draroren.cxb.utils.StringUtils;

/**
 * 活动:车友会(ActiveCheyouItemFragment)和小白看车(ActiveXiaobaiItemFragment)两个栏目,
 * 各自分页加载;发布按钮进入发布活动(未登录先登录)
 */
@SuppressLint("ValidFragment")
public class ActiveFragment extends BaseFragment {

	/**
	 * Radio ids of the columns: position 0 pairs with t1 and the cheyou list, position 1 with t2.
	 * getCount uses this length, so an extra id without its own getItem branch would get another
	 * xiaobai page.
	 */
	private static final int[] COLUMNS = { R.id.t1, R.id.t2 };

	private Activity activity;
	private View rootView;
	private RadioGroup columnGroup;
	private ViewPager viewPager;

	public ActiveFragment() {
	}

	public ActiveFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// 栏目里的列表页挂在这个视图的ViewPager上,所以视图只建一次,切回时沿用
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.layout_active, null);
			initColumns();
		}
		// A kept rootView may still be attached to the container it was returned to last time, and
		// a view can have only one parent, so it is detached before being returned again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.active);
	}

	private void initColumns() {
		columnGroup = (RadioGroup) rootView.findViewById(R.id.mRadioGroup_content);
		viewPager = (ViewPager) rootView.findViewById(R.id.mViewPager);
		// Clicks go to this fragment's onClick, which calls super first and then handles fabu_btn.
		rootView.findViewById(R.id.fabu_btn).setOnClickListener(this);
		ColumnTabs.bind(columnGroup, viewPager, COLUMNS, new FragmentPagerAdapter(getFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Every position other than 0 gets the xiaobai list.
				return position == 0 ? new ActiveCheyouItemFragment() : new ActiveXiaobaiItemFragment();
			}

			@Override
			public int getCount() {
				return COLUMNS.length;
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.fabu_btn) {
			if (StringUtils.isEmpty(userId)) {
				startActivity(new Intent(activity, LoginActivity.class));
			} else {
				startActivity(new Intent(activity, ActiveFabuActivity.class));
			}
		}
	}
}
