/*
 * Thin static wrappers over private SharedPreferences files. Every call looks the file up by name,
 * then either reads one key with a default or writes one key. Writes commit synchronously, so a
 * call returns only after the value is on disk.
 */
package com.hs8090.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写工具: (上下文, 文件名, 键, 值)
 */
public class SP {

	private static SharedPreferences sp(Context c, String fileName) {
		// MODE_PRIVATE keeps the file readable only by this app; the platform hands back the same
		// instance for the same name.
		return c.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public static String getStringSP(Context c, String fileName, String key, String defVal) {
		return sp(c, fileName).getString(key, defVal);
	}

	public static int getIntSP(Context c, String fileName, String key, int defVal) {
		return sp(c, fileName).getInt(key, defVal);
	}

	public static float getFloatSP(Context c, String fileName, String key, float defVal) {
		return sp(c, fileName).getFloat(key, defVal);
	}

	public static boolean getBooleanSP(Context c, String fileName, String key, boolean defVal) {
		return sp(c, fileName).getBoolean(key, defVal);
	}

	public static void putSP(Context c, String fileName, String key, String value) {
		// commit blocks until written and returns a success flag, which is ignored here; on the
		// main thread this is disk I/O.
		sp(c, fileName).edit().putString(key, value).commit();
	}

	public static void putSP(Context c, String fileName, String key, int value) {
		sp(c, fileName).edit().putInt(key, value).commit();
	}

	/**
	 * Overloads resolve by static type, so putSP(c, f, k, 1) stores an int. Reading that key with
	 * getFloatSP then throws ClassCastException, so write with the type you will read.
	 */
	public static void putSP(Context c, String fileName, String key, float value) {
		putFloatSP(c, fileName, key, value);
	}

	public static void putFloatSP(Context c, String fileName, String key, float value) {
		sp(c, fileName).edit().putFloat(key, value).commit();
	}

	public static void putBooleanSP(Context c, String fileName, String key, boolean value) {
		sp(c, fileName).edit().putBoolean(key, value).commit();
	}

	/** 清空整个文件 */
	public static void clearSP(Context c, String fileName) {
		// Removes every key in the named file, not only those of one feature.
		sp(c, fileName).edit().clear().commit();
	}
}
