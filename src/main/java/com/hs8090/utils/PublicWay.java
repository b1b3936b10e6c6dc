/*
 * Shared static settings for the album picker: num caps how many pictures may be chosen (9 unless
 * changed), and activityList holds activities.
 */
package com.hs8090.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册选择的公共参数: num 为最多可选张数
 */
public class PublicWay {
	public static int num = 9;
	public static List<Activity> activityList = new ArrayList<Activity>();
}
