/*
 * Applies the same keyboard inference to a RelativeLayout root by delegating to
 * InputMethodLinearLayout.isDisplayInput, so both share the quarter-screen threshold.
 */
package com.hs8090.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 根布局: 高度明显变小说明软键盘弹出, 变大说明收起, 结果记在 isDisplayInput
 */
public class InputMethodRelativeLayout extends RelativeLayout {

	public boolean isDisplayInput = false;

	public InputMethodRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The current flag is passed in, so a resize under the threshold leaves it unchanged.
		isDisplayInput = InputMethodLinearLayout.isDisplayInput(this, isDisplayInput, h, oldh);
	}
}
