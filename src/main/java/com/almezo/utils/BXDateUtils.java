/*
 * Converts between Date and the fixed text patterns that server replies and order requests use,
 * and shifts a date by whole days. Each method builds its own SimpleDateFormat or Calendar per
 * call, so the helpers share no formatter state.
 */
package com.almezo.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期与字符串的转换。服务器返回和下单发送的时间都是 yyyy-MM-dd HH:mm:ss。
 */
public class BXDateUtils {

	/**
	 * yyyy-MM-dd HH:mm:ss 格式的字符串转为日期，格式不对时返回 null。
	 */
	public static Date StrToDate(String str) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str);
		} catch (ParseException e) {
			// Text that does not match the pattern gives null instead of an exception, so callers
			// must check the result.
			return null;
		}
	}

	/**
	 * 日期转为 yyyy-MM-dd HH:mm:ss，如下单时间。
	 */
	public static String DateToStr(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/**
	 * 日期转为 yyyy-MM-dd，如取件日期。
	 */
	public static String DateToDayStr(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/**
	 * 日期转为 HH:mm，如取件时间段的起止时间。
	 */
	public static String DateToTimeStr(Date date) {
		return new SimpleDateFormat("HH:mm").format(date);
	}

	/**
	 * 日期加上（负数为减去）若干天。
	 */
	public static Date addMinusDate(Date date, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar carries over into months and years: Jan 31 plus 1 gives Feb 1, and Mar 1 minus
		// 1 gives the last day of February.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTime();
	}
}
