// Stand-in for the Baidu location SDK (LocSDK 3.x): one fix; the stand-in has no address lookup, so city and address are null.
package com.baidu.location;

public class BDLocation {
	private final int locType;
	private final double longitude;
	private final double latitude;

	/** Double.MIN_VALUE is the SDK's "no value" (a failed fix, an unknown altitude). */
	BDLocation(int locType, double longitude, double latitude) {
		this.locType = locType;
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public int getLocType() {
		return locType;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getAltitude() {
		return Double.MIN_VALUE;
	}

	public String getCity() {
		return null;
	}

	public String getAddrStr() {
		return null;
	}
}
