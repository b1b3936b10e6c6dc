// Stand-in for the Tencent 2D map SDK (com.tencent.tencentmap.mapsdk.map): a map view without tiles.
// It keeps the camera (centre, zoom) and the markers it is given, and draws each marker's image at
// its place in the Web Mercator projection around the centre, while the map is created/resumed.
package com.tencent.tencentmap.mapsdk.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	LatLng center = new LatLng(39.90923, 116.397428);
	int zoom = 11;
	private final List<MarkerOptions> mMarkers = new ArrayList<MarkerOptions>();
	private final MapController mController = new MapController(this);
	private boolean mActive;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onCreate(Bundle savedInstanceState) {
		mActive = true;
		invalidate();
	}

	public void onResume() {
		mActive = true;
		invalidate();
	}

	public void onPause() {
		mActive = false;
		mController.stopAnimation();
	}

	public void onDestroy() {
		onPause();
		mMarkers.clear();
	}

	public MapController getController() {
		return mController;
	}

	public void addMarker(MarkerOptions options) {
		mMarkers.add(options);
		invalidate();
	}

	/**
	 * The SDK's map also pans and zooms under the user's fingers; this view handles no touch, so
	 * centre and zoom change only through MapController.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!mActive) return;
		double world = 256 * Math.pow(2, zoom) * getResources().getDisplayMetrics().density;
		for (MarkerOptions m : mMarkers) {
			if (m.getPosition() == null || m.getIcon() == null) continue;
			Bitmap icon = m.getIcon().getBitmap();
			float x = (float) (getWidth() / 2.0 + (mercatorX(m.getPosition()) - mercatorX(center)) * world);
			float y = (float) (getHeight() / 2.0 + (mercatorY(m.getPosition()) - mercatorY(center)) * world);
			canvas.drawBitmap(icon, x - m.getAnchorU() * icon.getWidth(), y - m.getAnchorV() * icon.getHeight(), null);
		}
	}

	// Position in the Web Mercator square, 0..1 from west to east and from north to south.
	private static double mercatorX(LatLng p) {
		return (p.getLongitude() + 180) / 360;
	}

	private static double mercatorY(LatLng p) {
		double sin = Math.sin(Math.toRadians(p.getLatitude()));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}
}
