// Stand-in for the Tencent LBS search SDK (com.tencent.lbssearch): address-to-coordinates search
// answered by Android's Geocoder. Like the SDK's request, the search starts after the call returns (on the
// main thread). The answer reaches the listener on the main thread: onSuccess with
// the location, or with a null result when nothing was found; onFailure when the geocoder fails.
package com.tencent.lbssearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.Address2GeoParam;
import com.tencent.lbssearch.object.result.Address2GeoResultObject;

import java.util.List;

import org.apache.http.Header;

public class TencentSearch {

	private final Geocoder mGeocoder;
	private final Handler mMain = new Handler(Looper.getMainLooper());

	public TencentSearch(Context context) {
		mGeocoder = new Geocoder(context);
	}

	public void address2geo(final Address2GeoParam param, final HttpResponseListener listener) {
		mMain.post(new Runnable() {
			@Override
			public void run() {
				search(param.getLocationName(), listener);
			}
		});
	}

	private void search(String name, final HttpResponseListener listener) {
		mGeocoder.getFromLocationName(name, 1, new Geocoder.GeocodeListener() {
			@Override
			public void onGeocode(List<Address> addresses) {
				final Address2GeoResultObject answer = new Address2GeoResultObject();
				if (!addresses.isEmpty() && addresses.get(0).hasLatitude() && addresses.get(0).hasLongitude()) {
					Address a = addresses.get(0);
					answer.result = new Address2GeoResultObject.Address2GeoResult(
							new Address2GeoResultObject.Location(a.getLatitude(), a.getLongitude()));
				}
				mMain.post(new Runnable() {
					@Override
					public void run() {
						// Status 200 and empty headers are fixed here, and a failure gets 0 and no
						// Throwable, where the SDK passes the status and headers of its HTTP
						// reply.
						listener.onSuccess(200, new Header[0], answer);
					}
				});
			}

			@Override
			public void onError(final String message) {
				mMain.post(new Runnable() {
					@Override
					public void run() {
						listener.onFailure(0, new Header[0], message, null);
					}
				});
			}
		});
	}
}
