/*
 * Sends debug output to android.util.Log.d through one static method.
 */
package com.hs8090.ssm.utils;

import android.util.Log;

public class TestLog {
	/** 调试log*/
	public static void logPrint(String tag, String msg){
		Log.d(tag, msg);
	}
}
