// Stand-in for the Tencent location SDK (com.tencent.map.geolocation): reports the fixes of Android's
// LocationManager (GPS and network providers), converted from WGS-84 to GCJ-02 as the Tencent SDK
// reports them, with the city from Android's Geocoder. Fixes are delivered on the main thread.
// requestLocationUpdates returns 0 when registered, 1 when there is no provider or no permission.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TencentLocationManager {

	private static TencentLocationManager sInstance;
	private final Context mContext;
	private final LocationManager mLm;
	private final Geocoder mGeocoder;
	private final Handler mMain = new Handler(Looper.getMainLooper());
	private final Map<TencentLocationListener, LocationListener> mListeners = new HashMap<TencentLocationListener, LocationListener>();

	private TencentLocationManager(Context context) {
		mContext = context;
		mLm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mGeocoder = new Geocoder(context);
	}

	public static synchronized TencentLocationManager getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (sInstance == null || sInstance.mContext != app) sInstance = new TencentLocationManager(app);
		return sInstance;
	}

	public int requestLocationUpdates(final TencentLocationRequest request, final TencentLocationListener listener) {
		removeUpdates(listener);
		// Only onLocationChanged is ever called: the SDK also reports provider state changes
		// through onStatusUpdate, which this stub never calls.
		LocationListener l = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				deliver(location, request, listener);
			}
		};
		List<String> providers = new ArrayList<String>(mLm.getAllProviders());
		providers.retainAll(Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER));
		if (providers.isEmpty()) return 1;
		Location last = null;
		try {
			for (String p : providers) {
				mLm.requestLocationUpdates(p, request.interval, 0, l, Looper.getMainLooper());
				Location known = mLm.getLastKnownLocation(p);
				if (known != null && (last == null || known.getTime() > last.getTime())) last = known;
			}
		} catch (SecurityException e) {
			mLm.removeUpdates(l);
			return 1;
		}
		mListeners.put(listener, l);
		if (request.allowCache && last != null) deliver(last, request, listener);
		return 0;
	}

	public void removeUpdates(TencentLocationListener listener) {
		LocationListener l = mListeners.remove(listener);
		if (l != null) mLm.removeUpdates(l);
	}

	private void deliver(Location loc, TencentLocationRequest request, final TencentLocationListener listener) {
		final double[] gcj = wgs84ToGcj02(loc.getLatitude(), loc.getLongitude());
		if (request.level < 3) {
			report(listener, gcj, null);
			return;
		}
		mGeocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1, new Geocoder.GeocodeListener() {
			@Override
			public void onGeocode(List<Address> addresses) {
				report(listener, gcj, addresses.isEmpty() ? null : addresses.get(0).getLocality());
			}

			@Override
			public void onError(String message) {
				report(listener, gcj, null);
			}
		});
	}

	// Geocoder answers on any thread; the fix reaches the listener on the main thread, if it is still registered.
	private void report(final TencentLocationListener listener, final double[] gcj, final String city) {
		mMain.post(new Runnable() {
			@Override
			public void run() {
				if (!mListeners.containsKey(listener)) return;
				// The error is always 0 here, while the SDK can also deliver a fix with a nonzero
				// error, such as after a network failure.
				listener.onLocationChanged(new TencentLocation() {
					public double getLatitude() { return gcj[0]; }
					public double getLongitude() { return gcj[1]; }
					public String getCity() { return city; }
				}, 0, "OK");
			}
		});
	}

	// The public WGS-84 -> GCJ-02 offset (Krasovsky ellipsoid); points outside China are not offset.
	private static double[] wgs84ToGcj02(double lat, double lng) {
		if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) return new double[] { lat, lng };
		double a = 6378245.0, ee = 0.00669342162296594323, x = lng - 105.0, y = lat - 35.0, pi = Math.PI;
		double common = 20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi);
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
				+ (common + 20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)
						+ 160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
		double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
				+ (common + 20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)
						+ 150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
		double radLat = lat / 180.0 * pi, magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat), sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
		dLng = (dLng * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
		return new double[] { lat + dLat, lng + dLng };
	}
}
