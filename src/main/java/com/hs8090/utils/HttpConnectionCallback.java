/*
 * Single-method callback handed the text of an asynchronous request's response, as a JSON string.
 */
package com.hs8090.utils;

/**
 * 用于HTTP异步请求数据
 *
 */
public interface HttpConnectionCallback {
	public void execute(String jsonString);
}
