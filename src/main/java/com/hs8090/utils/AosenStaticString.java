/*
 * Holds project-wide static values: full-width space strings for padding text, banner and upload
 * image sizes, a picture selection limit of nine, two image URLs, a relative image path list, a
 * network error message, location keys and a broadcast action string.
 */
package com.hs8090.utils;

/**
 * 项目静态字符串
 */
public final class AosenStaticString {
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
	/** 最多选择图片数*/
	public static final int maxScpicture = 9;
	
	/**
	 * strHead and strIndex are complete image URLs, not paths relative to a server base.
	 */
	public final static String strHead = "http://www.3gmfw.cn/qqtouxiang/UploadPic/2012-9/20129921285294.jpg";
	public final static String strIndex = "http://f.hiphotos.baidu.com/image/pic/item/b90e7bec54e736d11a60f37199504fc2d5626953.jpg";
	public static final String NETWORK_ERR = "您的网络不给力噢...";
	
	/**
	 * Joins five relative img_upload/ paths with commas and no trailing comma, so splitting on
	 * commas yields exactly five entries.
	 */
	public static final String imgsArray = "img_upload/" +
    "6330ff3c432d28bc7a36eac7d432316c.jpg,"+"img_upload/" +
    "9ca892ab5ad82425d34924c401f096f2.jpg,"+"img_upload/" +
    "411aae306540e412a55f35da7477c3ed.jpg,"+"img_upload/" +
    "0b5b4f854f45a42e63f83d5c1e62f6a5.jpg,"+"img_upload/" +
    "3550d54bdaf5b461a1ab3dd3b4e17662.jpg";
	/** 位置 */
	public final static String LOCATION = "location";
	/** 位置 */
	public final static String LOCATION_ACTION = "locationAction";
	public final static String ACTION_IMGUPLOADSUCCESS = "com.hs8090.kouxin.imguploadsuccess";
}
