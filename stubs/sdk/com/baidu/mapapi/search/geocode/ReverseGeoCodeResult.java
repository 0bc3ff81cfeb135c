// Stand-in for the Baidu map search SDK: the address found for a point (point, address line, city).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
	private final LatLng location;
	private final String address;
	private final AddressComponent addressDetail;

	public static class AddressComponent {
		public String city;
	}

	/** address and addressDetail are null when error is not NO_ERROR. */
	ReverseGeoCodeResult(LatLng location, String address, AddressComponent addressDetail, ERRORNO error) {
		this.location = location;
		this.address = address;
		this.addressDetail = addressDetail;
		this.error = error;
	}

	public LatLng getLocation() {
		return location;
	}

	public String getAddress() {
		return address;
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}
}
