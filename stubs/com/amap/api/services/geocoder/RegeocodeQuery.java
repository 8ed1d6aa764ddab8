// Stand-in for the AMap search services (2.x): a reverse-geocode request.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
	}
}
