/*
 * Shows a Baidu map with the traffic layer on and keeps it centred on the device's position.
 * onActivityCreated sets the title and calls initView, which zooms to 15, turns on traffic and the
 * my-location layer, then asks for a fix through loction(). Each fix that arrives in
 * loadLoactionValue moves the location marker and re-centres the map. onResume, onPause and
 * onDestroy forward to the MapView, as the map view needs those lifecycle calls.
 */
package com.draroren.cxb.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.draroren.cxb.R;

/**
 * 实时路况:地图打开路况图层,定位后以当前位置为中心
 */
@SuppressLint("ValidFragment")
public class TrafficFragment extends BaseFragment {

	private Activity activity;
	private MapView mMapView;
	private BaiduMap mBaiduMap;

	public TrafficFragment() {
	}

	public TrafficFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.traffic_layout, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("实时路况");
		setLeftBtnVisible();
		initView();
	}

	private void initView() {
		// getView() is not null here, because onCreateView has already returned the inflated
		// traffic_layout.
		mMapView = (MapView) getView().findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15.0f));
		// 开启交通图
		mBaiduMap.setTrafficEnabled(true);
		mBaiduMap.setMyLocationEnabled(true);
		loction();
	}

	/**
	 * Runs for each fix requested by loction(). The radius sets the accuracy circle around the
	 * marker, and newLatLng moves only the centre, so the zoom of 15 set in initView stays.
	 */
	@Override
	protected void loadLoactionValue(BDLocation location) {
		super.loadLoactionValue(location);
		MyLocationData locData = new MyLocationData.Builder()
				.accuracy(location.getRadius())
				.latitude(location.getLatitude())
				.longitude(location.getLongitude()).build();
		mBaiduMap.setMyLocationData(locData);
		LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
		MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.setMapStatus(msu);
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Turns off the my-location layer enabled in initView before the map view itself is
		// destroyed.
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
	}
}
