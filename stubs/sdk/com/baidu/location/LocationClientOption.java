// Stand-in for the Baidu location SDK: settings for a LocationClient (scanSpan >= 1000 ms repeats fixes).
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	String coorType;
	/**
	 * Only scanSpan is read here.
	 */
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
