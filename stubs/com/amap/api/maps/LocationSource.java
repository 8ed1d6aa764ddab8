// Stand-in for the AMap 3D map: where the map's own location layer gets its fixes.
package com.amap.api.maps;

public interface LocationSource {
	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
	}
}
