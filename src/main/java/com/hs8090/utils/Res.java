/*
 * Keeps the application context derived from the context given to init.
 */
package com.hs8090.utils;

import android.content.Context;

/**
 * 相册相关界面用的上下文
 */
public class Res {
	private static Context context;

	public static void init(Context c) {
		context = c.getApplicationContext();
	}
}
