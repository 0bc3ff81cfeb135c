/*
 * Lets the user mark a place on a Baidu map by long-pressing it and returns that place to the host
 * activity. A long press drops one marker, saves the point as latitude and longitude strings, and
 * requests a reverse geocode; the geocode callback fills in the address text. The confirm button
 * returns lat, add and lng with result code 1 once an address has arrived. The map is centred on
 * the device location when the base class reports it through loadLoactionValue.
 */
package com.draroren.cxb.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.draroren.cxb.R;
import com.draroren.cxb.utils.StringUtils;

@SuppressLint("ValidFragment")
public class MapGetAddFragment extends BaseFragment implements BaiduMap.OnMapLongClickListener {
	private Marker marker;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private String str_add;
	private String lat;
	private String lng;
	private TextView tv_add;
	private Activity activity;

	public MapGetAddFragment() {
		super();
	}

	public MapGetAddFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated through the activity passed to the constructor rather than the supplied
		// inflater, so that activity must be set.
		View view = LayoutInflater.from(activity).inflate(R.layout.mapgetadd, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("标记地点");
		setRightBtnText("确定");
		setRightBtnVisible();
		setLeftBtnVisible();
		initview();
	}

	private void initview() {
		View view = getView();
		mMapView = (MapView) view.findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		loction();
		mBaiduMap.setOnMapLongClickListener(this);
		tv_add = (TextView) view.findViewById(R.id.add);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// MapView must be told about pause, resume and destroy; these three overrides forward the
		// fragment's lifecycle to it.
		mMapView.onDestroy();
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
	public void onMapLongClick(LatLng ll) {
		// Clearing first removes the previous marker, so at most one marker is on the map.
		mBaiduMap.clear();
		searchByGeoCode(ll.latitude, ll.longitude);
		// Stored as strings, e.g. 39.9 becomes "39.9", and returned as string extras.
		lat = ll.latitude + "";
		lng = ll.longitude + "";
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_marka);
		OverlayOptions option = new MarkerOptions().position(ll)
				.icon(bitmap);
		marker = (Marker) mBaiduMap.addOverlay(option);
	}

	@Override
	protected void loadSearchResult(ReverseGeoCodeResult result) {
		super.loadSearchResult(result);
		str_add = result.getAddress();
		tv_add.setText(str_add);
	}

	@Override
	public void rightBtnOnclick() {
		super.rightBtnOnclick();
		// Only the reverse-geocode callback sets str_add, so confirming before any address has
		// come back shows a prompt instead of returning.
		if (StringUtils.isEmpty(str_add)) {
			showToast(activity, "请先长按标记地点");
		} else {
			Intent intent = new Intent();
			intent.putExtra("lat", lat);
			intent.putExtra("add", str_add);
			intent.putExtra("lng", lng);
			activity.setResult(1, intent);
			activity.finish();
		}
	}

	@Override
	protected void loadLoactionValue(BDLocation location) {
		super.loadLoactionValue(location);
		LatLng new_ll = new LatLng(location.getLatitude(),
				location.getLongitude());
		// Only moves the map centre; the zoom level stays as it is.
		mBaiduMap.setMyLocationEnabled(true);
		MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(new_ll);
		mBaiduMap.setMapStatus(msu);
	}
}
