// Stand-in for the AMap search services (2.x): a geocode answer; the stand-in never has one.
package com.amap.api.services.geocoder;

public abstract class GeocodeResult {
}
