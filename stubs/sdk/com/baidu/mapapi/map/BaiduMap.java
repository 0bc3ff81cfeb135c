// Stand-in for the Baidu map SDK (no map is drawn): keeps what the app gives the map - overlays,
// centre and zoom, my-location data and switch, the traffic-layer switch, the info window (its
// view is put on the MapView) - and the app's marker-click and long-click listeners, which a test
// fires with performMarkerClick / performLongClick.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	final MapView view;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private LatLng target = new LatLng(0, 0);
	private float zoom = 12;
	private boolean myLocationEnabled;
	private boolean trafficEnabled;
	private MyLocationData locationData;
	private InfoWindow infoWindow;
	private OnMarkerClickListener markerClickListener;
	private OnMapLongClickListener longClickListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public synchronized Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay(this);
		overlays.add(overlay);
		return overlay;
	}

	synchronized void removeOverlay(Overlay overlay) {
		overlays.remove(overlay);
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		synchronized (this) {
			overlays.clear();
		}
		hideInfoWindow();
	}

	public synchronized void setMapStatus(MapStatusUpdate update) {
		if (update.target != null)
			target = update.target;
		if (!Float.isNaN(update.zoom))
			zoom = Math.max(3, Math.min(21, update.zoom));
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	/**
	 * Only kept; no traffic or location layer is drawn, unlike the real map.
	 */
	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public boolean isTrafficEnabled() {
		return trafficEnabled;
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		infoWindow = window;
		View v = window.view;
		if (v.getParent() != null)
			((ViewGroup) v.getParent()).removeView(v);
		int any = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		v.measure(any, any);
		Point p = getProjection().toScreenLocation(window.position);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
		lp.leftMargin = p.x - v.getMeasuredWidth() / 2;
		lp.topMargin = p.y - v.getMeasuredHeight() - window.yOffset;
		view.addView(v, lp);
	}

	private void hideInfoWindow() {
		if (infoWindow != null)
			view.removeView(infoWindow.view);
		infoWindow = null;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		longClickListener = listener;
	}

	/** Stand-in's own: the overlays now on the map, in the order added. */
	public synchronized List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(overlays);
	}

	/** Stand-in's own: the map centre. */
	public synchronized LatLng getTarget() {
		return target;
	}

	/** Stand-in's own: the zoom level. */
	public synchronized float getZoom() {
		return zoom;
	}

	/** Stand-in's own: the info window shown, or null. */
	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	/** Stand-in's own: a tap on a marker of this map; returns what the app's listener returns. */
	public boolean performMarkerClick(Marker marker) {
		synchronized (this) {
			if (!overlays.contains(marker))
				throw new IllegalArgumentException("marker is not on the map");
		}
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}

	/** Stand-in's own: a long press on the map at the point. */
	public void performLongClick(LatLng point) {
		if (longClickListener != null)
			longClickListener.onMapLongClick(point);
	}
}
