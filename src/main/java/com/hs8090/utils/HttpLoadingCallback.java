/*
 * Single-method callback taking an int progress value while an asynchronous load runs.
 */
package com.hs8090.utils;

/**
 * 用于异步加载过程中改变进度条
 *
 */
public interface HttpLoadingCallback {
	public void loading(int loadingValue);
}
