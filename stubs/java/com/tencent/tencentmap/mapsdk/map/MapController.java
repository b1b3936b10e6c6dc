// Stand-in for the Tencent 2D map SDK (com.tencent.tencentmap.mapsdk.map): moves the camera of a
// MapView: the zoom level, and an animated move of the centre to a point.
package com.tencent.tencentmap.mapsdk.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import com.tencent.mapsdk.raster.model.LatLng;

public class MapController {

	private final MapView mMap;
	private ValueAnimator mAnimation;

	MapController(MapView map) {
		mMap = map;
	}

	public void setZoom(int zoom) {
		mMap.zoom = zoom;
		mMap.invalidate();
	}

	/** Moves the centre to the point over duration ms, then calls onFinish (onCancel if stopped first). */
	public void animateTo(final LatLng to, long duration, final CancelableCallback callback) {
		stopAnimation();
		final LatLng from = mMap.center;
		mAnimation = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
		mAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				float f = a.getAnimatedFraction();
				mMap.center = new LatLng(from.getLatitude() + (to.getLatitude() - from.getLatitude()) * f,
						from.getLongitude() + (to.getLongitude() - from.getLongitude()) * f);
				mMap.invalidate();
			}
		});
		mAnimation.addListener(new AnimatorListenerAdapter() {
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator a) {
				cancelled = true;
				if (callback != null) callback.onCancel();
			}

			@Override
			public void onAnimationEnd(Animator a) {
				if (!cancelled && callback != null) callback.onFinish();
			}
		});
		mAnimation.start();
	}

	void stopAnimation() {
		if (mAnimation != null) mAnimation.cancel();
		mAnimation = null;
	}
}
