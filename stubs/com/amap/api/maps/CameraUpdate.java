// Stand-in for the AMap 3D map: a camera move.
package com.amap.api.maps;

public class CameraUpdate {
}
