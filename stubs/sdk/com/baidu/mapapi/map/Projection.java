// Stand-in for the Baidu map SDK: converts between map points and view pixels with a Web Mercator
// projection (256-pixel world tile scaled by 2^zoom) centred on the map's current target.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
	private final BaiduMap map;

	Projection(BaiduMap map) {
		this.map = map;
	}

	public Point toScreenLocation(LatLng ll) {
		double world = worldSize();
		LatLng c = map.getTarget();
		double x = (mercX(ll) - mercX(c)) * world + map.view.getWidth() / 2.0;
		double y = (mercY(ll) - mercY(c)) * world + map.view.getHeight() / 2.0;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	public LatLng fromScreenLocation(Point p) {
		double world = worldSize();
		LatLng c = map.getTarget();
		double x = mercX(c) + (p.x - map.view.getWidth() / 2.0) / world;
		double y = mercY(c) + (p.y - map.view.getHeight() / 2.0) / world;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
		return new LatLng(lat, x * 360 - 180);
	}

	private double worldSize() {
		return 256 * Math.pow(2, map.getZoom());
	}

	// position across the world as a fraction 0..1
	private static double mercX(LatLng ll) {
		return (ll.longitude + 180) / 360;
	}

	private static double mercY(LatLng ll) {
		double s = Math.sin(Math.toRadians(ll.latitude));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}
}
