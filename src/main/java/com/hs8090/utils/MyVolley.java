/*
 * Keeps the application context derived from whatever context init receives, rather than that
 * context itself.
 */
package com.hs8090.utils;

import android.content.Context;

/**
 * 保存 application 上下文(应用中未使用 Volley 请求队列)
 */
public class MyVolley {

	private static Context appContext;

	public static void init(Context c) {
		appContext = c.getApplicationContext();
	}
}
