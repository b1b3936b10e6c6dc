// Stand-in for ShareSDK (cn.sharesdk.framework): the SDK set-up call. The stand-in OnekeyShare hands
// its content to Android's share chooser, which needs no set-up, so initSDK has nothing to do.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/**
	 * Empty here; ShareSDK's own initSDK sets up the SDK before any share.
	 */
	public static void initSDK(Context context) {
	}
}
