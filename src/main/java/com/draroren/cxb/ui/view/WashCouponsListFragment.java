/*
 * Lists car-wash coupons around the device location in a pull-to-refresh XListView, filtered by an
 * area tab and a sort tab in an ExpandTabView. onActivityCreated builds the views, listeners and
 * both tabs, then calls loction(). The first load starts only when loadLoactionValue delivers
 * coordinates. Every load runs DiscountCouponsTask, which sends the shared fields page, longitude,
 * latitude, mi, sortType and areaName to manager.discountCoupons. The task then replaces or
 * extends carWashList and passes it to the adapter. Refreshing, changing a filter or returning
 * from a detail page resets page to 1. Loading more increments page and rolls it back on error.
 */
package com.draroren.cxb.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.draroren.cxb.GlobalConstants;
import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.CarWashCouponsEntity;
import com.draroren.cxb.core.service.exception.ResponseException;
import com.draroren.cxb.ui.view.web.WebActivity;
import com.draroren.cxb.ui.widget.AreaView;
import com.draroren.cxb.ui.widget.ExpandTabView;
import com.draroren.cxb.ui.widget.PopView;
import com.draroren.cxb.ui.widget.XListView;
import com.draroren.cxb.ui.widget.adapter.WashCouponsAdapter;
import com.draroren.cxb.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class WashCouponsListFragment extends BaseFragment implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener,
		AreaView.OnAreaSelectListener, PopView.OnSelectListener {
	private XListView washCouponsListView;
	private WashCouponsAdapter adapter;

	/**
	 * Page index sent with each request, starting at 1.
	 */
	private  int page=1;
	private List<CarWashCouponsEntity> carWashList;
	private double longitude;
	private double latitude;
	/**
	 * Passed unchanged to every discountCoupons call.
	 */
	private String mi="1000000000";
	/**
	 * Null until a sort option is picked, then "" for the first option or the option's position as
	 * text.
	 */
	private String sortType;
	private AreaView areaView;
	private PopView popView;
	
	private ExpandTabView expand;
	private ArrayList<View> mViewArray;// 数据源
	/**
	 * Null until an area is picked, and "" when the whole-city option is chosen.
	 */
	private String areaName;
	private Activity activity;
	private TextView dingweiText;
	public WashCouponsListFragment() {
		
	}
	public WashCouponsListFragment(Activity activity) {
		this.activity = activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.wash_coupons_list_layout, null);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("洗车劵");
		setLeftBtnVisible();
		initView();
		setListener();
		initVaule();
		getValue();
		loction();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2014 is the request code used by onItemClick. The detail page must also return 2014 as
		// its result code to trigger a reload from page 1 with a progress dialog.
		if(requestCode == 2014 && resultCode == 2014){
			page = 1;
			loadValue(true, true, false);
		}
	}
	@Override 
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void loadLoactionValue(BDLocation location) {
		super.loadLoactionValue(location);
		longitude = location.getLongitude();
		latitude = location.getLatitude();
		// Coordinates arrive here before any request is made, so this is where the locating hint
		// is hidden and the first page is requested.
		dingweiText.setVisibility(View.GONE);
		loadValue(true, false, false);
	}
	private void initView() {
		View view = this.getView();
		washCouponsListView = (XListView) view.findViewById(R.id.wash_couponse_list);
		dingweiText =(TextView) view.findViewById(R.id.dingwei_text);
		// Pull-to-load-more stays off until a page of at least 10 items arrives, as decided in
		// onPostExecute.
		washCouponsListView.setPullLoadEnable(false);
		adapter = new WashCouponsAdapter(activity);
		washCouponsListView.setAdapter(adapter);
		
		expand = (ExpandTabView) view.findViewById(R.id.expand);

		areaView = new AreaView(activity);
		popView = new PopView(activity, 1);
	}
	private void setListener() {
		washCouponsListView.setXListViewListener(this);
		washCouponsListView.setOnItemClickListener(this);
		areaView.setOnSelectListener(this);//城区选择
		popView.setOnSelectListener(this);//默认筛选
	}

	/**
	 * show controls the waiting dialog. refresh makes onPostExecute clear the list, and loadMore
	 * lets it undo the page increment on failure.
	 */
	private void loadValue(boolean show, boolean refresh, boolean loadMore) {
		DiscountCouponsTask task = new DiscountCouponsTask(activity,
				getString(R.string.please_wait_a_latter), true, show, refresh,
				loadMore);
		task.execute();
	}

	private void getValue() {

	}

	/**
	 * The order of mViewArray must match the tab titles, because getPositon maps a tab view to its
	 * title index: 0 is the area tab and 1 is the sort tab.
	 */
	private void initVaule() {
		mViewArray = new ArrayList<View>();
		mViewArray.add(areaView);
		mViewArray.add(popView);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("区域");
		mTextArray.add("默认筛选");
		expand.setValue(mTextArray, mViewArray);
		expand.setTitle("区域", 0);
		expand.setTitle("默认筛选", 1);
	}

	@Override
	public void onRefresh() {
		page = 1;
		loadValue(false, true, false);
	}

	@Override
	public void onLoadMore() {
		// page is advanced before the request and decremented again in onPostExecute if the
		// request fails.
		page++;
		loadValue(false, false, true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row id, cast to int, is used as the index into carWashList.
		String couponId = carWashList.get((int)id).getId();
		String url = "http://carapp.example/app/index.php?s=/Jmobile/WashCouponDetail/discountCouponDetail/city_id/"
				+GlobalConstants.CITY_ID+"/coupon_id/"+couponId;
		Intent intent = new Intent(activity, WebActivity.class);
		// client_id is appended only for a logged-in user. For example, coupon id 7 gives a URL
		// ending in "/coupon_id/7/client_id/" followed by the user id.
		if (!StringUtils.isEmpty(getUser().getId())) {
			url += "/client_id/" + getUser().getId();
		}
		intent.putExtra("url", url);
		intent.putExtra("title", "详情");
		startActivityForResult(intent, 2014);
	}
	/**
	 * Called by AreaView. It closes the popup, and reloads only if the picked name differs from
	 * the tab's current title, so picking the same area twice sends no request.
	 */
	@Override
	public void getValue(View view, String areaName) {
		Log.d(TAG, areaName);
		expand.onPressBack();
		int iPosition = getPositon(view);
		if (iPosition >= 0 && !expand.getTitle(iPosition).equals(areaName)) {
			expand.setTitle(areaName, iPosition);
			page = 1;
			if (areaName.equals("全城")) {
				this.areaName = "";
			} else {
				this.areaName = areaName;
			}
			loadValue(true, true, false);
		}
	}
	/**
	 * Matches by identity and returns -1 for a view that is not one of the tab views, in which
	 * case both selection callbacks do nothing.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}
	
	@Override
	public void getValue(View view, int position, String showText) {
		expand.onPressBack();
		int iPosition = getPositon(view);
		Log.e(TAG, "position---------->" + position);
		if (iPosition >= 0 && !expand.getTitle(iPosition).equals(showText)) {
			expand.setTitle(showText, iPosition);
			// Example: the third option (position 2) sets sortType to "2", while the first option
			// sends "".
			if (position == 0) {
				sortType = "";
			} else {
				sortType = position + "";
			}
			page = 1;
			loadValue(true, true, false);
		}
	}
	private class DiscountCouponsTask extends
			BaseTask<List<CarWashCouponsEntity>> {

		public DiscountCouponsTask(Activity activity, String message,
				boolean cancelable, boolean show, boolean refresh,
				boolean loadMore) {
			super(activity, message, cancelable, show, refresh, loadMore);
		}

		/**
		 * A ResponseException is kept in responseException and null is returned, so onPostExecute
		 * takes its error path.
		 */
		@Override
		protected List<CarWashCouponsEntity> doInBackground(String... params) {
			List<CarWashCouponsEntity> list = null;
			try {
				list = manager.discountCoupons(userId, longitude, latitude, mi,
						sortType, areaName, page);
			} catch (ResponseException e) {
				e.printStackTrace();
				responseException = e;
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<CarWashCouponsEntity> result) {
			super.onPostExecute(result);
			// Both indicators are stopped because the same task serves refresh, load-more and
			// plain loads.
			completeLoad();
			// Clearing happens before the error check, so a failed refresh leaves an empty list.
			if (refresh) {
				adapter.clear();
				carWashList = null;
			}
			if (responseException != null) {
				if (loadMore) {
					page--;
				}
				showToast(activity, responseException.getMessage());
			} else if (result != null) {
				// A short page is taken as the last one: 7 items disables load-more, while 10
				// items enables it.
				if (result.size() < 10) {
					washCouponsListView.setPullLoadEnable(false);
				} else {
					washCouponsListView.setPullLoadEnable(true);
				}
				// The new page is appended to carWashList.
				if (carWashList == null) {
					// The first page's list object itself becomes carWashList, and later pages are
					// added into it.
					carWashList = result;
				} else {
					carWashList.addAll(result);
				}
				displayValues();
			}

		}

	}

	private void displayValues() {
		adapter.setList(carWashList);
	}

	private void completeLoad() {
		washCouponsListView.stopLoadMore();
		washCouponsListView.stopRefresh();
	}
	

}
