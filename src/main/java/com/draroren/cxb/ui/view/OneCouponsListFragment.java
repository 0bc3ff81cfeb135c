/*
 * Shows a paged list of car-wash coupons near the user, filtered by area and sort order. Location
 * reaches loadLoactionValue, which stores the coordinates and starts the first load. Each load
 * runs OneCouponsTask with the current page, coordinates, area and sort fields. A refresh resets
 * the page to 1 and replaces the list; load-more increments the page and appends, and rolls the
 * page back if the request fails. The two drop-down views in the ExpandTabView report picks
 * through getValue, which resets the page and reloads. Tapping an item opens its detail in
 * WebActivity, and returning with code 2014 reloads page 1.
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
public class OneCouponsListFragment extends BaseFragment implements XListView.IXListViewListener,
								AdapterView.OnItemClickListener,AreaView.OnAreaSelectListener,PopView.OnSelectListener{
	private WashCouponsAdapter adapter;
	
	private XListView washCouponsListView;
	/**
	 * Holds the items from all loaded pages; it is null after a refresh until a result arrives,
	 * and item clicks index into it.
	 */
	private List<CarWashCouponsEntity> carWashList;
	private TextView dingweiText;

	private ExpandTabView expand;
	/**
	 * Order gives the tab index: area view at 0, sort view at 1; getPositon relies on this.
	 */
	private ArrayList<View> mViewArray;
	/**
	 * Empty or null asks for default order; otherwise it holds the picked sort position as text.
	 */
	private String sortType;
	/**
	 * Empty asks for the whole city.
	 */
	private String areaName;
    private AreaView areaView;
	private PopView popView;

	private int page = 1;// 分页页数
	/**
	 * Sent unchanged with every request.
	 */
	private String mi = "1000000000";
	private double longitude;
	private double latitude;
	private Activity activity;

	public OneCouponsListFragment() {}

	public OneCouponsListFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.one_coupons_list_layout, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 设置头部标题
		setTitle("优惠劵");
		setLeftBtnVisible();

		initView();
		setListener();
		initVaule();
		// No list load starts here; the first load waits for loadLoactionValue.
		loction();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2014 matches the request code used in onItemClick, and the detail page must also return
		// 2014 to trigger a reload.
		if (requestCode == 2014 && resultCode == 2014) {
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
        // These fields are read by the task's doInBackground, so they must be set before loadValue
        // runs.
        longitude = location.getLongitude();
        latitude = location.getLatitude();
		loadValue(true, false, false);
		dingweiText.setVisibility(View.GONE);
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		View view = getView();
		washCouponsListView = (XListView) view
				.findViewById(R.id.wash_couponse_list);
		dingweiText = (TextView) view.findViewById(R.id.dingwei_text);
		// Pull-to-load stays off until a page returns at least 10 items.
		washCouponsListView.setPullLoadEnable(false);
		adapter = new WashCouponsAdapter(activity);
		washCouponsListView.setAdapter(adapter);
		
		expand = (ExpandTabView) view.findViewById(R.id.expand);
		areaView = new AreaView(activity);
		popView = new PopView(activity,1);
		
	}

	/**
	 * 初始化监听
	 */
	private void setListener() {
		washCouponsListView.setXListViewListener(this);
		washCouponsListView.setOnItemClickListener(this);
		areaView.setOnSelectListener(this);
		popView.setOnSelectListener(this);
	}

	private void loadValue(boolean show, boolean refresh, boolean loadMore) {
		OneCouponsTask task = new OneCouponsTask(activity,
				getString(R.string.please_wait_a_latter), true, show, refresh,
				loadMore);
		// No parameters are passed; the task reads page, coordinates and filters from the
		// fragment's fields.
		task.execute(new String[] {});
	}

	private void initVaule() {
		mViewArray = new ArrayList<View>();
		mViewArray.add(areaView);
		mViewArray.add(popView);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("区域");
		mTextArray.add("默认筛选");
		expand.setValue(mTextArray, mViewArray);
		// These titles are what getValue compares against, so picking the already-shown option
		// does not reload.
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
		// Incremented before the request; OneCouponsTask decrements it again if the load fails.
		page++;
		loadValue(false, false, true);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The row id, not the position, is used as the index into carWashList, so it must equal
		// the item's place in that list.
		String couponId = carWashList.get((int)arg3).getId();
		String url = "http://service.example/portal/index.php?s=/Jmobile/WashCouponDetail/oneCouponDetail/city_id/"+GlobalConstants.CITY_ID+"/coupon_id/"+couponId;
		Intent intent = new Intent(activity, WebActivity.class);
		// The client id is appended only for a user with an id; an id of "42" adds
		// "/client_id/42".
		if(!(StringUtils.isEmpty(getUser().getId()))) {
			url += "/client_id/" + getUser().getId();
		}
		intent.putExtra("url", url);
		intent.putExtra("title", "详情");
		startActivityForResult(intent,2014);
	}
    
    @Override
	public void getValue(View view, String areaName) {
    	Log.d(TAG, areaName);
    	expand.onPressBack();
    	int iPosition = getPositon(view);
    	// A view not found in mViewArray gives -1 and is ignored.
    	if (iPosition >= 0 && !expand.getTitle(iPosition).equals(areaName)) {
    		expand.setTitle(areaName, getPositon(view));
    		page = 1;
    		// The whole-city option is sent as an empty area.
    		if(areaName.equals("全城")) {
    			this.areaName = "";
    		}else {
    			this.areaName = areaName;
    		}
    		loadValue(true, true, false);
    	}
	}
    
    private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			// Compares by identity, so only the exact view instances added in initVaule match.
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	private void displayValues() {
		adapter.setList(carWashList);
	}

	private void completeLoad() {
		// Both indicators are stopped, whichever one started the load.
		washCouponsListView.stopLoadMore();
		washCouponsListView.stopRefresh();
	}

	private class OneCouponsTask extends
			BaseTask<List<CarWashCouponsEntity>> {
		public OneCouponsTask(Activity activity, String message,
				boolean cancelable, boolean show, boolean refresh,
				boolean loadMore) {
			super(activity, message, cancelable, show, refresh, loadMore);
		}

		@Override
		protected List<CarWashCouponsEntity> doInBackground(String... params) {
			List<CarWashCouponsEntity> result = null;
			try {
				result = manager
						.getOneCouponsList(userId, longitude, latitude,mi,sortType,areaName, page);
			} catch (ResponseException e) {
				e.printStackTrace();
				responseException = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<CarWashCouponsEntity> result) {
			super.onPostExecute(result);
			completeLoad();
			// A refresh clears the list even when the request then fails.
			if (refresh) {
				adapter.clear();
				carWashList = null;
			}
			if (responseException != null) {
				if (loadMore) {
					page--;
				}
				showToast(activity, responseException.getMessage());
			} else {
				if (result != null) {
					// A short page is taken as the last one: 7 items turn pull-load off, 10 turn
					// it on.
					if (result.size() < 10) {
						washCouponsListView.setPullLoadEnable(false);
					} else {
						washCouponsListView.setPullLoadEnable(true);
					}

					// After a refresh the result list itself becomes carWashList; later pages are
					// appended to it.
					if (carWashList == null) {
						carWashList = result;
					} else {
						carWashList.addAll(result);
					}

					displayValues();
				}
			}

		}
	}

	@Override
	public void getValue(View view, int position, String showText) {
		expand.onPressBack();
    	int iPosition = getPositon(view);
    	Log.e(TAG, "position---------->"+position);
    	if (iPosition >= 0 && !expand.getTitle(iPosition).equals(showText)) {
    		expand.setTitle(showText, getPositon(view));
    		// Position 0 means default order and is sent as empty; position 2 is sent as "2".
    		if(position == 0) {
    			sortType = "";
    		}else {
    			sortType = position +"";
    		}
    		page = 1;
    		loadValue(true, true, false);
    	}
	}
}
