// Stand-in for the AMap 3D map: where the camera looks.
package com.amap.api.maps.model;

public class CameraPosition {
	public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
	}
}
