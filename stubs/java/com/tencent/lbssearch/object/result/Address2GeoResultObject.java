// Stand-in for the Tencent LBS search SDK (com.tencent.lbssearch): the answer of an
// address-to-coordinates search; result is null when the address was not found.
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;

public class Address2GeoResultObject extends BaseObject {

	public Address2GeoResult result;

	public static class Address2GeoResult {
		public final Location location;

		public Address2GeoResult(Location location) {
			this.location = location;
		}
	}

	public static class Location {
		public final double lat, lng;

		public Location(double lat, double lng) {
			this.lat = lat;
			this.lng = lng;
		}

		@Override
		public String toString() {
			return lat + "," + lng;
		}
	}
}
