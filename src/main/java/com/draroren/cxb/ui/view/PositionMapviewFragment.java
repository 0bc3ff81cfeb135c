/*
 * Shows a destination on a Baidu map and hands navigation off to an installed map app. getValue
 * reads the destination name and coordinates from the host activity's intent. initView builds the
 * map, starts location updates and drops a marker on the destination, and the location listener
 * keeps startLat/startLng on the latest fix. The first fix starts a reverse geocode of the
 * destination, and its result replaces the marker and recenters the map. Tapping the marker opens
 * an info window; its button or the right title button opens a dialog of map apps, and the chosen
 * app gets a driving route from the latest fix to the destination.
 */
package com.draroren.cxb.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.draroren.cxb.GlobalConstants;
import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.AppInfoEntity;
import com.draroren.cxb.ui.widget.TextButtonWidget;
import com.draroren.cxb.ui.widget.adapter.AppListAdapter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lint is suppressed because the class keeps a constructor with an argument; only that constructor
 * sets activity, which getValue, initView, markPop and navigation all read.
 */
@SuppressLint("ValidFragment")
public class PositionMapviewFragment extends BaseFragment implements
		OnGetGeoCoderResultListener, TextButtonWidget.NavigationOnClickListener {
	private Activity activity;
	private String positionName;
	private MapView mapView;
	private BaiduMap baiduMap;
	private double endLat;// 终点纬度
	private double endLng;// 终点经度
	private double startLat;// 起点纬度
	private double startLng;// 起点经度
	private String city;// 城市名称

	public PositionMapviewFragment() {
		super();
	}

	public PositionMapviewFragment(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.position_mapview_layout, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getValue must run before initView so initOverlay places the marker at the intent's
		// coordinates, and setListener must come after initView because it needs baiduMap.
		getValue();
		setTitle("地图导航");
		setRightBtnText("导航");
		setRightBtnBg(R.drawable.navigation_right_selector);
		setRightTextColor(getResources().getColor(R.color.white));
		setLeftBtnVisible();
		setRightBtnVisible();
		initView();
		setListener();
	}

	private void setListener() {
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				markPop(marker);
				// Returning true marks the tap as handled here.
				return true;
			}
		});
	}

	private InfoWindow mInfoWindow;

	/**
	 * Builds a TextButtonWidget that shows positionName and calls back onNavigationClick on this
	 * fragment, then anchors it just above the tapped marker.
	 */
	private void markPop(Marker marker) {
		TextButtonWidget textButton = new TextButtonWidget(activity);
		textButton.setNavigationOnclick(this);
		textButton.setContent(positionName);
		new InfoWindow.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick() {
				navigation();
			}

		};
		LatLng ll = marker.getPosition();
		Point p = baiduMap.getProjection().toScreenLocation(ll);
		// Shifts the anchor 60 screen pixels up so the window sits over the icon: a marker drawn
		// at (300, 500) gets its window anchored at the map point under (300, 440). Converting
		// back to LatLng ties that offset to the zoom level at the moment of the tap.
		p.y -= 60;
		LatLng llInfo = baiduMap.getProjection().fromScreenLocation(p);
		mInfoWindow = new InfoWindow(textButton, llInfo, 0);
		baiduMap.showInfoWindow(mInfoWindow);
	}

	private void initView() {
		mapView = (MapView) getView().findViewById(R.id.bmapView);
		baiduMap = mapView.getMap();
		// Zoom 14 is set once here; the later recentering in onGetReverseGeoCodeResult moves the
		// map without changing it.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		baiduMap.setMapStatus(msu);
		baiduMap.setMyLocationEnabled(true);

		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		new BaiduMapOptions().scaleControlEnabled(false);
		baiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(activity.getApplicationContext());
		// myListener is created in a field initializer with the fragment, so it already exists
		// when it is registered here.
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A scan span of 1000 ms asks for a fix about once a second, and each fix refreshes
		// startLat/startLng through myListener.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();

		// 构建Marker图标
		BitmapDescriptor bdA = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_marka);
		// The destination marker appears at once, before any fix arrives.
		initOverlay(bdA);
	}

	public void initOverlay(BitmapDescriptor bdA) {
		// With the extras missing this is LatLng(0, 0).
		LatLng llA = new LatLng(endLat, endLng);
		OverlayOptions ooA = new MarkerOptions().position(llA).icon(bdA)
				.zIndex(9);
		baiduMap.addOverlay(ooA);
	}

	private void getValue() {
		Intent intent = activity.getIntent();
		positionName = intent.getStringExtra("position_name");
		// getDoubleExtra returns the default 0 when the key is absent, so a missing coordinate
		// becomes 0.0.
		endLat = intent.getDoubleExtra("lat", 0);
		endLng = intent.getDoubleExtra("lng", 0);
		Log.d(TAG, "-----lat------->" + endLat);
		Log.d(TAG, "-----lng------->" + endLng);
	}

	/**
	 * Reverse-geocodes the destination, not the device position; the answer arrives in
	 * onGetReverseGeoCodeResult. The only caller is the first location fix.
	 */
	private void doLocation() {
		LatLng ptCenter = new LatLng(endLat, endLng);
		// 反Geo搜索
		mSearch.reverseGeoCode(new ReverseGeoCodeOption()
				.location(ptCenter));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void rightBtnOnclick() {
		super.rightBtnOnclick();
		// The right title button and the info window's button (onNavigationClick) open the same
		// dialog.
		navigation();
	}

	/**
	 * 导航
	 */
	private void navigation() {
		// Holds only the apps from GlobalConstants.PACKGE_NAMES that are installed.
		final List<AppInfoEntity> appList = isAvilible(activity,
				GlobalConstants.PACKGE_NAMES);
		final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle("选择地图");

		dialog.setCancelable(true);
		AppListAdapter adapter = new AppListAdapter(activity);
		adapter.setAppList(appList);
		// With none installed, an extra entry is added whose package name, BaiduMapDownload, sends
		// the click to the download branch below.
		if (appList.size() == 0) {
			dialog.setTitle("您的的手机没有安装地图应用");
			AppInfoEntity e = new AppInfoEntity();
			e.setAppName("点击下载百度地图");
			e.setAppIcon(getResources().getDrawable(R.drawable.baidumap_icon));
			e.setPackageName("BaiduMapDownload");
			appList.add(e);
			adapter.notifyDataSetChanged();
		}
		dialog.setAdapter(adapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped row and indexes appList, the list the adapter shows; the
				// package name picks the branch, and any other name does nothing.
				if (appList.get(which).getPackageName()
						.equals("com.baidu.BaiduMap")) {
					Intent intent;
					try {
						// The URI carries the latest fix as origin (labelled myPosition), the
						// intent's coordinates as destination (labelled positionName), driving
						// mode and city as region. A malformed URI makes getIntent throw
						// URISyntaxException, which is only printed, and nothing opens.
						intent = Intent
								.getIntent("intent://map/direction?origin=latlng:"
										+ startLat
										+ ","
										+ startLng
										+ "|name:"
										+ myPosition
										+ "&destination=latlng:"
										+ endLat
										+ ","
										+ endLng
										+ "|name:"
										+ positionName
										+ "&mode=driving"
										+ "&region="
										+ city
										+ "&src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
						Log.d(TAG,"intent://map/direction?origin=latlng:"
										+ startLat
										+ ","
										+ startLng
										+ "|name:"
										+ myPosition
										+ "destination=latlng:"
										+ endLat
										+ ","
										+ endLng
										+ "|name:"
										+ positionName
										+ "&mode=driving"
										+ "&region="
										+ city
										+ "&src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
						
						startActivity(intent);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				} else if (appList.get(which).getPackageName()
						.equals("com.autonavi.minimap")) {
					/* 高德地图 */
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("androidamap://route?sourceApplication="
									+ "softname" + "&slat=" + startLat
									+ "&slon=" + startLng + "&sname="
									+ myPosition + "&dlat=" + endLat + "&dlon="
									+ endLng + "&dname=" + positionName
									+ "&dev=0&m=0&t=2&showType=1"));
					// setPackage limits the view intent to that one app.
					intent.setPackage("com.autonavi.minimap");
					startActivity(intent);
				} else if (appList.get(which).getPackageName()
						.equals("BaiduMapDownload")) {
					Intent it = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://bs.baidu.com/lbsapp/map/BaiduMaps_Android_8-4-0_1009179g.apk"));
					// Asks for the stock browser; a device without it opens the link in any browser.
					it.setClassName("com.android.browser",
							"com.android.browser.BrowserActivity");
					// A null result means the named browser activity is absent; clearing the
					// component makes the intent implicit.
					if (it.resolveActivityInfo(activity.getPackageManager(), 0) == null) {
						it.setComponent(null);
					}
					startActivity(it);
				}
			}
		});
		dialog.create();
		dialog.show();

	}

	@Override
	public void onPause() {
		// MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		mapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		// MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
		mapView.onResume();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Location updates stop first, so no new fix is handed to the map while it is torn down.
		mLocClient.stop();
		// 关闭定位图层
		baiduMap.setMyLocationEnabled(false);
		// MapView的生命周期与Activity同步，当activity销毁时需调用MapView.destroy()
		mapView.onDestroy();
		// onReceiveLocation tests this null to drop fixes that arrive after destruction.
		mapView = null;
		super.onDestroy();
	}

	/****************** 反地理编码部分 ***************/
	GeoCoder mSearch = null; // 搜索模块

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On a null result or any error code a toast is shown and the marker from initOverlay
		// stays.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			showToast(activity, "抱歉，未能找到结果");
			return;
		} else {
			// clear removes every overlay, including the initOverlay marker, so one destination
			// marker remains, at the geocoder's location.
			baiduMap.clear();
			baiduMap
					.addOverlay(new MarkerOptions()
							.position(result.getLocation())
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.icon_marka)));
			baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
					.getLocation()));
		}

	}

	/**
	 * Entries follow the order of getInstalledPackages, not of packageNames; a name listed twice
	 * gives two entries, and a null package list gives an empty result.
	 */
	private List<AppInfoEntity> isAvilible(Context context,
			String[] packageNames) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> packageInfos = packageManager
				.getInstalledPackages(0);// 获取所有已安装程序的包信息
		List<AppInfoEntity> appList = new ArrayList<AppInfoEntity>(); // 用于存储已安装的指定应用
		if (packageInfos != null) {
			for (int i = 0; i < packageInfos.size(); i++) {
				for (int j = 0; j < packageNames.length; j++) {
					if (packageNames[j].equals(packageInfos.get(i).packageName)) {
						AppInfoEntity entity = new AppInfoEntity();
						entity.setAppName(packageInfos.get(i).applicationInfo
								.loadLabel(packageManager).toString());
						entity.setAppIcon(packageInfos.get(i).applicationInfo
								.loadIcon(packageManager));
						entity.setPackageName(packageInfos.get(i).packageName);
						appList.add(entity);
					}
				}
			}
		}
		return appList;
	}

	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Makes doLocation run only for the first fix.
	 */
	private boolean isFirstLoc = true;// 是否首次定位
	/**
	 * Sent to the map apps as the name of the route's origin.
	 */
	private String myPosition = "我的位置";

	@Override
	public void onNavigationClick() {
		navigation();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		/**
		 * Runs for each fix: it feeds the my-location layer and stores the fix as the route origin
		 * for navigation.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {

			// map view 销毁后不在处理新接收的位置
			if (location == null || mapView == null) {
				return;
			}
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			baiduMap.setMyLocationData(locData);
			startLat = location.getLatitude();
			startLng = location.getLongitude();
			if (isFirstLoc) {
				isFirstLoc = false;
				doLocation();

			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
