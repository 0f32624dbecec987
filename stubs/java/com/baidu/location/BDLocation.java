// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location); not the real library.
// Holds a latitude/longitude fix.
package com.baidu.location;

public class BDLocation {
	/**
	 * Lacks Baidu's locType, radius, address and time.
	 */
	private double latitude, longitude;

	public BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
