// Stand-in for the Baidu location SDK: told of each position fix a LocationClient gets.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
