// Stand-in for the Baidu location SDK (LocSDK 3.x): request options; the stand-in's fixes do not depend on them.
package com.baidu.location;

public class LocationClientOption {
	public void setAddrType(String addrType) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void disableCache(boolean disable) {
	}

	public void setOpenGps(boolean open) {
	}

	public void setPoiNumber(int number) {
	}

	public void setPoiDistance(float distance) {
	}

	public void setPoiExtraInfo(boolean extraInfo) {
	}
}
