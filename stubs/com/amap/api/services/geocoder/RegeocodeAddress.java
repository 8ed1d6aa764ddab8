// Stand-in for the AMap search services (2.x): the address of a reverse-geocode answer.
package com.amap.api.services.geocoder;

public abstract class RegeocodeAddress {
	public abstract String getFormatAddress();
}
