// Stand-in for the AMap 3D map: a marker icon.
package com.amap.api.maps.model;

public class BitmapDescriptor {
}
