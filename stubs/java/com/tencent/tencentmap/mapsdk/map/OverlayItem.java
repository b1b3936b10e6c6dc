// Stand-in for the Tencent 2D map SDK (com.tencent.tencentmap.mapsdk.map): an item of a map overlay:
// a point with a title, a snippet and a marker drawable, draggable or not.
package com.tencent.tencentmap.mapsdk.map;

import android.graphics.drawable.Drawable;

import com.tencent.mapsdk.raster.model.GeoPoint;

public class OverlayItem {

	private final GeoPoint point;
	private final String title, snippet;
	private final Drawable marker;
	private boolean dragable;

	public OverlayItem(GeoPoint point, String title, String snippet, Drawable marker) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
		this.marker = marker;
	}

	public void setDragable(boolean dragable) {
		this.dragable = dragable;
	}
}
