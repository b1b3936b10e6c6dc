// Stand-in for the Tencent 2D map SDK (com.tencent.mapsdk.raster.model): a point in degrees (GCJ-02).
package com.tencent.mapsdk.raster.model;

public class LatLng {

	private final double latitude, longitude;

	public LatLng(double latitude, double longitude) {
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
