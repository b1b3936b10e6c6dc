/*
 * Root layout that infers whether the soft keyboard is showing from its own height changes and
 * keeps the answer in the public isDisplayInput flag. The rule lives in a static helper that
 * InputMethodRelativeLayout shares.
 */
package com.hs8090.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 根布局: 高度明显变小说明软键盘弹出, 变大说明收起, 结果记在 isDisplayInput
 */
public class InputMethodLinearLayout extends LinearLayout {

	public boolean isDisplayInput = false;

	public InputMethodLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		isDisplayInput = isDisplayInput(this, isDisplayInput, h, oldh);
	}

	/** 高度变化超过屏幕高度的 1/4 才算键盘弹出/收起, 否则仍为 displayed */
	static boolean isDisplayInput(View v, boolean displayed, int h, int oldh) {
		// Example: a 1920 px tall screen gives a limit of 480. Shrinking from 1800 to 1100 (700)
		// gives true, growing back gives false, and a 200 px change keeps the previous value.
		int limit = v.getResources().getDisplayMetrics().heightPixels / 4;
		// oldh is 0 on the first layout, which never counts as the keyboard appearing.
		if (oldh > 0 && oldh - h > limit) {
			return true;
		} else if (oldh > 0 && h - oldh > limit) {
			return false;
		}
		return displayed;
	}
}
