// Stand-in for the Tencent 2D map SDK (com.tencent.mapsdk.raster.model): makes marker images. The
// default marker is drawn here: a red dot with a white centre.
package com.tencent.mapsdk.raster.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public final class BitmapDescriptorFactory {

	public static BitmapDescriptor defaultMarker() {
		Bitmap b = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(0xFFE53935);
		c.drawCircle(24, 24, 22, p);
		p.setColor(Color.WHITE);
		c.drawCircle(24, 24, 8, p);
		return new BitmapDescriptor(b);
	}
}
