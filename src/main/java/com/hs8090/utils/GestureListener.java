package com.hs8090.utils;

/**
 * 手势识别
 */
public interface GestureListener {
	/**
	 * gesture receives exactly one of these four directions per call.
	 */
	enum Direcations {
		UP,
		DOWN,
		LEFT,
		RIGHT
	}

	/**
	 * 手势监听
	 * @param direction 上下左右（方向）
	 */
	void gesture(final Direcations direction);
	
}
