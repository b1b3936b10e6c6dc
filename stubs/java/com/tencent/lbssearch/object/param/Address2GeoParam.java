// Stand-in for the Tencent LBS search SDK (com.tencent.lbssearch): the address-to-coordinates query,
// an address and the city (region) it lies in.
package com.tencent.lbssearch.object.param;

public class Address2GeoParam {

	private String address = "", region = "";

	public Address2GeoParam address(String address) {
		this.address = address == null ? "" : address;
		return this;
	}

	public Address2GeoParam region(String region) {
		this.region = region == null ? "" : region;
		return this;
	}

	/** Read by TencentSearch. The text to geocode: the address, prefixed with the region unless it already names it. */
	public String getLocationName() {
		return address.contains(region) ? address : region + address;
	}
}
