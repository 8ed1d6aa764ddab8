// Stand-in for the AMap 3D map: what a new marker looks like; only the title is kept, as nothing is drawn.
package com.amap.api.maps.model;

public class MarkerOptions {
	private String title;

	public MarkerOptions position(LatLng position) {
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public MarkerOptions perspective(boolean perspective) {
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	public String getTitle() {
		return title;
	}
}
