/*
 * Date helper comparing a yyyy-MM-dd string with today's date.
 */
package com.hs8090.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class TimeTransfer {

	/** 截止日期(yyyy-MM-dd)当天已过去则返回 true; 无法解析按未截止处理 */
	public static boolean isEndDate(String date) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		try {
			// Formatting now and parsing it back drops the time, giving today at midnight. A date
			// equal to today is not before it, so the result stays false until the next day.
			Date today = f.parse(f.format(new Date()));
			return f.parse(date).before(today);
		} catch (ParseException e) {
			return false;
		}
	}
}
