/*
 * Shows the user's activities as two tabs, launched and joined, rebuilt each time the view is
 * created. onActivityCreated finds the RadioGroup and the ViewPager in the inflated layout and
 * binds them, with the two radio ids, to a FragmentPagerAdapter. Position 0 gives
 * ActiveFaqiItemFragment and any other position gives ActiveBamingItemFragment.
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
import com.draroren.cxb.ui.widget.ColumnTabs;

/**
 * 我的活动:标签"我发起的"(ActiveFaqiItemFragment)和"我报名的"(ActiveBamingItemFragment)
 */
@SuppressLint("ValidFragment")
public class MineActiveFragment extends BaseFragment {

	private Activity activity;
	private RadioGroup tabs;
	private ViewPager viewPager;

	public MineActiveFragment() {
	}

	public MineActiveFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.layout_mineactive, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("我的活动");
		setLeftBtnVisible();
		tabs = (RadioGroup) getView().findViewById(R.id.mRadioGroup_content);
		viewPager = (ViewPager) getView().findViewById(R.id.mViewPager);
		ColumnTabs.bind(tabs, viewPager, new int[] { R.id.t1, R.id.t2 },
				new FragmentPagerAdapter(getFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return position == 0 ? new ActiveFaqiItemFragment()
						: new ActiveBamingItemFragment();
			}

			@Override
			public int getCount() {
				// Fixed at 2 to match the two radio ids passed to bind; changing one requires
				// changing the other.
				return 2;
			}
		});
	}
}
