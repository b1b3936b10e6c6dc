// Stand-in for the Tencent 2D map SDK (com.tencent.mapsdk.raster.model): a point in integer
// coordinates (microdegrees in the SDK), the position of an OverlayItem.
package com.tencent.mapsdk.raster.model;

public class GeoPoint {

	private final int latitudeE6, longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}
}
