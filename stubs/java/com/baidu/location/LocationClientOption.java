// Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location); not the real
// library. It only keeps the values it is given.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps, disableCache;
	String addrType, coorType;
	int scanSpan;
	float poiDistance;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void disableCache(boolean disableCache) {
		this.disableCache = disableCache;
	}

	public void setPoiDistance(float poiDistance) {
		this.poiDistance = poiDistance;
	}
}
