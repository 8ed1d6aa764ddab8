// Stand-in for the AMap 3D map: a marker; the stand-in map draws none.
package com.amap.api.maps.model;

public class Marker {
	private final String title;

	public Marker(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void showInfoWindow() {
	}

	public void remove() {
	}
}
