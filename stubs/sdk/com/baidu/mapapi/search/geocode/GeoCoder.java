// Stand-in for the Baidu map search SDK: reverseGeoCode looks the point up with Android's Geocoder
// (one per application, see androidGeocoder()) on a background thread and tells the listener on the
// main thread: address = the first address's lines, city = its locality, else admin area. With no
// address, no Geocoder or an I/O failure the result's error is RESULT_NOT_FOUND / NETWORK_ERROR.
// Nothing is told after destroy().
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;

import java.io.IOException;
import java.util.List;

public class GeoCoder {
	private volatile OnGetGeoCoderResultListener listener;
	private volatile boolean destroyed;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final LatLng point = option.location;
		if (destroyed || point == null)
			return false;
		new Thread("GeoCoder") {
			@Override
			public void run() {
				final ReverseGeoCodeResult result = lookUp(point);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						OnGetGeoCoderResultListener l = listener;
						if (!destroyed && l != null)
							l.onGetReverseGeoCodeResult(result);
					}
				});
			}
		}.start();
		return true;
	}

	public void destroy() {
		destroyed = true;
		listener = null;
	}

	private static ReverseGeoCodeResult lookUp(LatLng point) {
		Geocoder geocoder = androidGeocoder();
		if (geocoder == null || !Geocoder.isPresent())
			return new ReverseGeoCodeResult(point, null, null, ERRORNO.RESULT_NOT_FOUND);
		List<Address> found;
		try {
			// The point is used as plain WGS84 degrees; the real service expects Baidu's own
			// coordinates.
			found = geocoder.getFromLocation(point.latitude, point.longitude, 1);
		} catch (IOException e) {
			return new ReverseGeoCodeResult(point, null, null, ERRORNO.NETWORK_ERROR);
		}
		if (found == null || found.isEmpty())
			return new ReverseGeoCodeResult(point, null, null, ERRORNO.RESULT_NOT_FOUND);
		Address a = found.get(0);
		StringBuilder line = new StringBuilder();
		for (int i = 0; i <= a.getMaxAddressLineIndex(); i++)
			line.append(a.getAddressLine(i));
		ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
		detail.city = a.getLocality() != null ? a.getLocality() : a.getAdminArea();
		return new ReverseGeoCodeResult(point, line.toString(), detail, ERRORNO.NO_ERROR);
	}

	private static Context geocoderContext;
	private static Geocoder geocoder;

	/**
	 * Stand-in's own: the Android Geocoder the answers come from (a test sets its answer through its
	 * shadow). The search API is handed no Context, so the running application's is used.
	 */
	public static synchronized Geocoder androidGeocoder() {
		Context context;
		try {
			context = (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			return null;
		}
		if (context != null && context != geocoderContext) {
			geocoderContext = context;
			geocoder = new Geocoder(context);
		}
		return context == null ? null : geocoder;
	}
}
