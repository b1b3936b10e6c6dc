/*
 * Opens a named private preferences file once in the constructor and keeps the handle.
 */
package com.hs8090.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 持有一个指定名称的 SharedPreferences
 */
public class SharePreferenceUtil {

	private SharedPreferences sp;

	public SharePreferenceUtil(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
