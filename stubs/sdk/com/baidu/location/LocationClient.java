// Stand-in for the Baidu location SDK: once started, reports to its listeners, on the main thread,
// the location Android's LocationManager last knew (GPS, else network, else passive provider); with
// a scan span of 1000 ms or more it reports again every span until stopped. No known location, no
// report (it is looked for again at the next span). Coordinates are passed on unconverted.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!started)
				return;
			Location known = lastKnown();
			if (known != null) {
				// coorType is ignored, so fixes keep Android's WGS84 coordinates; the real SDK
				// converts them to the type asked for.
				BDLocation location = new BDLocation(known);
				for (BDLocationListener l : listeners) {
					if (!started)
						break;
					l.onReceiveLocation(location);
				}
			}
			if (started && option.scanSpan >= 1000)
				handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null)
			listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started)
			return;
		started = true;
		handler.post(tick);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(tick);
	}

	private Location lastKnown() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null)
			return null;
		for (String provider : PROVIDERS) {
			try {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null)
					return l;
			} catch (RuntimeException e) {
				// provider absent or permission not granted: try the next one
			}
		}
		return null;
	}
}
