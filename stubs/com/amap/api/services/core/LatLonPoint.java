// Stand-in for the AMap search services (2.x): a point to search around.
package com.amap.api.services.core;

public class LatLonPoint {
	public LatLonPoint(double latitude, double longitude) {
	}
}
