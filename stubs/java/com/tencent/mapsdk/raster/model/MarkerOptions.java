// Stand-in for the Tencent 2D map SDK (com.tencent.mapsdk.raster.model): a marker to add to a MapView:
// its position, image, anchor (fractions of the image) and whether it can be dragged.
package com.tencent.mapsdk.raster.model;

public class MarkerOptions {

	private LatLng position;
	private BitmapDescriptor icon;
	private float anchorU = 0.5f, anchorV = 1f;
	private boolean draggable;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}

	/**
	 * Only stored: unlike the SDK, the stub MapView never lets the user drag a marker.
	 */
	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public float getAnchorU() {
		return anchorU;
	}

	public float getAnchorV() {
		return anchorV;
	}
}
