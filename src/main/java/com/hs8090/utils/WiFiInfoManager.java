/*
 * Reports the currently connected WiFi, and, only when one is connected, the last location the
 * network provider recorded.
 */
package com.hs8090.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * WiFi 定位: 已连接 WiFi 时取网络定位(基于 WiFi)的最近位置
 */
public class WiFiInfoManager {

	private Context context;

	public WiFiInfoManager(Context context) {
		this.context = context;
	}

	/** 当前连接的 WiFi */
	public WifiInfo getWifiInfo() {
		// WifiManager is fetched from the application context rather than the given one.
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wm.getConnectionInfo();
	}

	/** 未连接 WiFi 时返回 null */
	public Location getWIFILocation(WifiInfo info) {
		// A network id of -1 means no configured network is connected.
		if (info == null || info.getNetworkId() == -1) {
			return null;
		}
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Returns the cached last fix without requesting a new one, so it may be old or null, and
		// it requires location permission.
		return lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}
}
