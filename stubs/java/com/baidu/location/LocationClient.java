// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location); not the real library.
// The fix is Android's last known location (GPS provider, else NETWORK), handed once per
// start()/requestLocation() to the listeners on the main thread. No repeating scan.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private Context context;
	private LocationClientOption option = new LocationClientOption();
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public void requestLocation() {
		if (!started) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				Location fix = lastKnownLocation();
				// A stop() made before this runs (e.g. by a listener after an earlier fix) cancels it.
				if (!started || fix == null) {
					return;
				}
				// Android's WGS84 coordinates are passed on as they are, and the option, including
				// coorType, is never read, whereas Baidu's client converts to the chosen system.
				BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude());
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
		});
	}

	private Location lastKnownLocation() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		return fix != null ? fix : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}
}
