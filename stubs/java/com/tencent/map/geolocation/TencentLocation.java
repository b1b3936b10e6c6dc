// Stand-in for the Tencent location SDK (com.tencent.map.geolocation): one location fix, in GCJ-02
// coordinates, with the city when the request level asks for it (else null).
package com.tencent.map.geolocation;

public interface TencentLocation {

	double getLatitude();

	double getLongitude();

	String getCity();
}
