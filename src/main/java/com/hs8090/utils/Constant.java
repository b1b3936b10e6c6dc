package com.hs8090.utils;

/**
 * 项目常量类
 */
public final class Constant {
	/** log输出开关*/
	public static final boolean isLogcat = true;

	/** Represents an nbsp in Html code. */
	public static final String NBSP = "\u3000";
	/** Represents an nbsp in Html code. twice */
	public static final String NBSP2 = "\u3000\u3000";
	/** 首页轮播图宽*/
	public static final float banerWidth = 720;
	/** 首页轮播图高*/
	public static final float banerHeight = 450;
	/** 4:3的图片。*/
	public static final float normalUploadImageWidth = 648;
	/** 4:3的图片。*/
	public static final float normalUploadImageHeight = 486;
	
	/**
	 * The same text as AosenStaticString.NETWORK_ERR.
	 */
	public static final String NETWORK_ERR = "您的网络不给力噢...";
}
