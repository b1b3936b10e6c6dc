// Stand-in for the Tencent location SDK (com.tencent.map.geolocation): receives the fixes requested
// from TencentLocationManager (error 0 = OK) and provider status changes.
package com.tencent.map.geolocation;

public interface TencentLocationListener {

	void onLocationChanged(TencentLocation location, int error, String reason);

	void onStatusUpdate(String name, int status, String desc);
}
