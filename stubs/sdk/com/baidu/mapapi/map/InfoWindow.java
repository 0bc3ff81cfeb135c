// Stand-in for the Baidu map SDK: a view shown over the map at a point, shifted up by yOffset pixels.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	final View view;
	final LatLng position;
	final int yOffset;

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
		this.position = position;
		this.yOffset = yOffset;
	}

	/** Stand-in's own: the window's view. */
	public View getView() {
		return view;
	}

	/** Stand-in's own: where the window is anchored. */
	public LatLng getPosition() {
		return position;
	}
}
