/*
 * Shows the user's coupons as three status tabs. names gives the tab labels and status gives the
 * value passed to each page, paired by index, so index 0 is labelled 未使用 and sends "1". initTabs
 * binds them through a FragmentPagerAdapter whose pages are MineCouponItemFragment instances, each
 * receiving its status code in its arguments.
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

import java.util.Arrays;

/**
 * 我的优惠券:未使用、已使用、待付款三个标签页,每页一个MineCouponItemFragment(参数status 1/2/3)
 */
@SuppressLint("ValidFragment")
public class MineCouponFragment extends BaseFragment {

	private Activity activity;
	private RadioGroup statusGroup;
	private ViewPager viewPager;

	/**
	 * Must stay the same length as status: getCount uses status.length while the tabs come from
	 * names.
	 */
	private String[] names = { "未使用", "已使用", "待付款" };
	private String[] status = { "1", "2", "3" };

	public MineCouponFragment() {
	}

	public MineCouponFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.mine_coupon_layout, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("我的优惠券");
		setLeftBtnVisible();
		initView();
		initTabs();
	}

	private void initView() {
		statusGroup = (RadioGroup) getView().findViewById(R.id.mRadioGroup_content);
		viewPager = (ViewPager) getView().findViewById(R.id.parent_minecoupon);
	}

	private void initTabs() {
		ColumnTabs.bind(activity, statusGroup, viewPager, Arrays.asList(names),
				new FragmentPagerAdapter(getFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				MineCouponItemFragment fragment = new MineCouponItemFragment(activity);
				Bundle bundle = new Bundle();
				// For example, position 2 sends "3", the 待付款 tab.
				bundle.putString("status", status[position]);
				fragment.setArguments(bundle);
				return fragment;
			}

			@Override
			public int getCount() {
				return status.length;
			}
		});
	}
}
