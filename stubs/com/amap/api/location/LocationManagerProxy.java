// Stand-in for the AMap location SDK (1.x): there is no AMap location provider behind it, so no fix ever arrives.
package com.amap.api.location;

import android.content.Context;

public class LocationManagerProxy {
	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
	}

	public void removeUpdates(AMapLocationListener listener) {
	}

	public void destory() {
	}
}
