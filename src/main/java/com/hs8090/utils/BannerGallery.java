/*
 * A Gallery subclass used for the banner, adding only the XML inflation constructor.
 */
package com.hs8090.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 轮播图
 */
public class BannerGallery extends Gallery {

	public BannerGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
