// Stand-in for the AMap search services (2.x): a reverse-geocode answer; the stand-in never has one.
package com.amap.api.services.geocoder;

public abstract class RegeocodeResult {
	public abstract RegeocodeAddress getRegeocodeAddress();
}
