// Stand-in for the Baidu map SDK (com.baidu.mapapi): its initialisation call. No Baidu map or
// location class is used by the app (map and location are the Tencent stand-ins), so there is
// nothing to initialise.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	/**
	 * Empty here; Baidu's initialize must run before any Baidu map view is made.
	 */
	public static void initialize(Context context) {
	}
}
