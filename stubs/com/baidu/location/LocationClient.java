// Stand-in for the Baidu location SDK (LocSDK 3.x): a fix is the system property kdt.location ("lon,lat"), none set fails with type 167; delivered on the main thread after start() and requestLocation().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static final int TYPE_GPS = 61;
	private static final int TYPE_SERVER_ERROR = 167;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void setAK(String key) {
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		handler.post(this::deliver);
	}

	/** 0 when a fix was asked for, 1 when the client is not started. */
	public int requestLocation() {
		if (!started)
			return 1;
		handler.post(this::deliver);
		return 0;
	}

	public void stop() {
		started = false;
	}

	private void deliver() {
		if (!started)
			return;
		String fix = System.getProperty("kdt.location");
		BDLocation location;
		if (fix == null || fix.isEmpty()) {
			location = new BDLocation(TYPE_SERVER_ERROR, Double.MIN_VALUE, Double.MIN_VALUE);
		} else {
			String[] lonLat = fix.split(",");
			location = new BDLocation(TYPE_GPS, Double.parseDouble(lonLat[0].trim()), Double.parseDouble(lonLat[1].trim()));
		}
		// A copy: listeners unregister themselves while being called.
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
			l.onReceiveLocation(location);
		}
	}
}
