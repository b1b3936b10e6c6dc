/*
 * One static list shared by every screen that picks images; nothing here clears it.
 */
package com.hs8090.utils;

import java.util.ArrayList;

/**
 * 已选图片(拍照或相册)的临时列表, 各发布界面共用
 */
public class Bimp {
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
