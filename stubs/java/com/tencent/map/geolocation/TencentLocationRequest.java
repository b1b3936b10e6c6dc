// Stand-in for the Tencent location SDK (com.tencent.map.geolocation): what a location request asks
// for: the interval between fixes (ms), the level of detail (3 or more includes the city) and whether
// a cached (last known) fix may be reported.
package com.tencent.map.geolocation;

public final class TencentLocationRequest {

	long interval = 10 * 1000;
	int level;
	boolean allowCache = true;

	private TencentLocationRequest() {
	}

	public static TencentLocationRequest create() {
		return new TencentLocationRequest();
	}

	public TencentLocationRequest setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	public TencentLocationRequest setRequestLevel(int level) {
		this.level = level;
		return this;
	}

	public TencentLocationRequest setAllowCache(boolean allowCache) {
		this.allowCache = allowCache;
		return this;
	}
}
