/*
 * Shows one coupon list, filtered by the "status" argument, with pull-to-refresh and load-more.
 * Each resume or refresh reloads page 1 and replaces the list; load-more fetches the next page and
 * appends it to couponList, which backs the adapter. Load-more is switched on only after a page of
 * 10 or more items. Tapping a row opens a detail screen chosen by status, or the login screen when
 * userId is empty.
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
import com.draroren.cxb.core.entity.CouponEntity;
import com.draroren.cxb.core.service.exception.ResponseException;
import com.draroren.cxb.ui.widget.XListView;
import com.draroren.cxb.ui.widget.adapter.MineCouponListAdapter;
import com.draroren.cxb.utils.Log;
import com.draroren.cxb.utils.StringUtils;

import java.util.List;

@SuppressLint("ValidFragment")
public class MineCouponItemFragment extends BaseFragment implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private XListView lv_coupon;
	/**
	 * 1-based page number sent with each request. It is set or advanced before each load and
	 * stepped back when a load-more fails.
	 */
	private int page = 1;
	private MineCouponListAdapter adapter;
	/**
	 * Read from the fragment arguments in onCreate. The values "1", "2" and "3" pick the detail
	 * screen on item click, and "1" also shows the progress dialog on resume.
	 */
	private String status = "";
	private List<CouponEntity> couponList;
	public List<CouponEntity> list_activetype;
	private Activity activity;

	public MineCouponItemFragment() {

	}

	public MineCouponItemFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// With no arguments, status stays an empty string.
		status = args != null ? args.getString("status") : "";
		Log.i("---------" + status);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.minecoupon_item_fragment, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i("-------------creat");
		lv_coupon = (XListView) getView().findViewById(R.id.list_coupon);
		adapter = new MineCouponListAdapter(activity);
		lv_coupon.setAdapter(adapter);
		// Load-more starts off; the first result holding at least 10 items enables it.
		lv_coupon.setPullLoadEnable(false);
		lv_coupon.setPullRefreshEnable(true);
		lv_coupon.setXListViewListener(this);
		lv_coupon.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The progress dialog shows only for status "1"; every resume reloads from page 1 and
		// clears the list.
		page = 1;
		loadValue("1".equals(status), true);
	}

	@Override
	public void onRefresh() {
		Log.i("-------------刷新");
		page = 1;
		loadValue(false, true);
	}

	@Override
	public void onLoadMore() {
		page++;
		// keep the pages already loaded
		loadValue(false, false);
	}

	private void completLoad() {
		lv_coupon.stopLoadMore();
		lv_coupon.stopRefresh();
	}

	private void loadValue(boolean show, boolean clear) {
		GetActiveCheyouTask task = new GetActiveCheyouTask(activity,
				getString(R.string.please_wait_a_latter), true, show);
		// isClear is set before execute so that onPostExecute knows whether to drop the earlier
		// pages.
		task.isClear = clear;
		task.execute();
	}

	private void displayValues() {
		adapter.setList(couponList);
	}

	private class GetActiveCheyouTask extends BaseTask<List<CouponEntity>> {
		boolean isClear;

		public GetActiveCheyouTask(Activity activity, String message,
				boolean cancelable, boolean show) {
			super(activity, message, cancelable, show);
		}

		@Override
		protected List<CouponEntity> doInBackground(String... params) {
			List<CouponEntity> list = null;
			try {
				switch (Integer.valueOf(status)) {
				case 1:
				case 2:
					list = manager.getminecouponlist(getUser().getId(), page,
							status);
					break;
				default:
					list = manager.getminecouponlist(getUser().getId(), page,
							status);
					break;
				}
			} catch (ResponseException e) {
				e.printStackTrace();
				responseException = e;
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<CouponEntity> result) {
			super.onPostExecute(result);
			// Both indicators are stopped whatever the outcome, so a failed request does not leave
			// the list spinning.
			completLoad();
			// Clearing happens even when the request failed, so a failed refresh leaves the list
			// empty.
			if (isClear) {
				adapter.clear();
				couponList = null;
			}
			if (responseException == null && result != null) {
				// Fewer than 10 items is taken as the last page: e.g. 7 items disables load-more,
				// while 10 keeps it on.
				if (result.size() < 10) {
					lv_coupon.setPullLoadEnable(false);
				} else
					lv_coupon.setPullLoadEnable(true);
				if (couponList == null)
					couponList = result;
				else
					couponList.addAll(result);
				displayValues();
			} else if (responseException != null && !isClear) {
				// a failed load-more asks for the same page next time
				page--;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = null;
		if (StringUtils.isEmpty(userId)) {
			showToast(activity, "请先登录");
			i = new Intent(activity, LoginActivity.class);
			// Request code 1010 is used for the login result.
			startActivityForResult(i, 1010);
		} else {
			switch (Integer.valueOf(status)) {
			case 1:
				i = new Intent(activity, MineUnusedCouponDetailActivity.class);
				// Each row's position is one more than its couponList index, so row 1 maps to
				// index 0.
				i.putExtra("id", couponList.get(position - 1).getOrder_number());
				break;
			case 2:
				i = new Intent(activity, UsedCouponDetailActivity.class);
				i.putExtra("id", couponList.get(position - 1).getOrder_number());
				break;
			case 3:
				i = new Intent(activity, NotPayCouponDetailActivity.class);
				// Status 3 passes the order number under "order_id", while statuses 1 and 2 use
				// "id".
				i.putExtra("order_id", couponList.get(position - 1)
						.getOrder_number());
				break;
			default:
				break;
			}
			activity.startActivity(i);
		}

	}

}
