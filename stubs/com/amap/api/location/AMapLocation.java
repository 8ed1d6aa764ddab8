// Stand-in for the AMap location SDK (1.x): a fix; extras "citycode" and "desc".
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	public AMapLocation(String provider) {
		super(provider);
	}
}
