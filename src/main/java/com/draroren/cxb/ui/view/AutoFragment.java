/*
 * Builds the maintenance screen from service categories fetched from the server. onActivityCreated
 * finds the tabs and the pager, then starts GetAutoTypeTask. Only a non-null result with no error
 * is stored in types and passed on to displayColumns, which makes one tab per category and gives
 * each page an Auto4SListFragment carrying that category id. A failed request only shows a toast
 * and leaves the tabs empty. The adapter reads types for every page, so it must be set before
 * displayColumns runs.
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
import com.draroren.cxb.core.entity.AutoTypeEntity;
import com.draroren.cxb.core.service.exception.ResponseException;
import com.draroren.cxb.ui.widget.ColumnTabs;

import java.util.ArrayList;
import java.util.List;

/**
 * 维修保养:服务类别(getAutoType)做成栏目,每栏一个4S店列表(Auto4SListFragment,参数id为类别,show为是否提示)
 */
@SuppressLint("ValidFragment")
public class AutoFragment extends BaseFragment {

	private Activity activity;
	private RadioGroup columnGroup;
	private ViewPager viewPager;
	private List<AutoTypeEntity> types;

	public AutoFragment() {
	}

	public AutoFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.auto_layout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("维修保养");
		setLeftBtnVisible();
		columnGroup = (RadioGroup) getView().findViewById(R.id.mRadioGroup_content);
		viewPager = (ViewPager) getView().findViewById(R.id.mViewPager_info);
		// The two trues go to BaseTask as cancelable and show, in that order.
		new GetAutoTypeTask(activity, getString(R.string.please_wait_a_latter), true, true).execute();
	}

	/**
	 * 每个类别一个栏目,栏目的id为位置+1
	 */
	private void displayColumns() {
		List<String> names = new ArrayList<String>();
		for (AutoTypeEntity type : types) {
			names.add(type.getName());
		}
		// 各栏的列表只在创建时加载,所以所有栏目都留在pager里
		viewPager.setOffscreenPageLimit(types.size());
		ColumnTabs.bind(activity, columnGroup, viewPager, names, new FragmentPagerAdapter(getFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				Auto4SListFragment fragment = new Auto4SListFragment(activity);
				Bundle args = new Bundle();
				// Page position indexes types directly, so the tab order follows the order of the
				// server's list.
				args.putString("id", types.get(position).getId());
				// 只有打开时显示的第一栏提示加载和出错
				args.putBoolean("show", position == 0);
				fragment.setArguments(args);
				return fragment;
			}

			@Override
			public int getCount() {
				return types.size();
			}
		});
	}

	/**
	 * 获取服务类别
	 */
	private class GetAutoTypeTask extends BaseTask<List<AutoTypeEntity>> {

		public GetAutoTypeTask(Activity activity, String message, boolean cancelable, boolean show) {
			super(activity, message, cancelable, show);
		}

		@Override
		protected List<AutoTypeEntity> doInBackground(String... params) {
			try {
				return manager.getAutoType(userId);
			} catch (ResponseException e) {
				e.printStackTrace();
				// The error is kept in responseException so that onPostExecute, on the UI thread,
				// can show its message; null is returned in this case.
				responseException = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<AutoTypeEntity> result) {
			super.onPostExecute(result);
			// An error takes precedence; a null result with no error changes nothing.
			if (responseException != null) {
				showToast(activity, responseException.getMessage());
			} else if (result != null) {
				types = result;
				displayColumns();
			}
		}
	}
}
