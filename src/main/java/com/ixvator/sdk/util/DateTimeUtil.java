/*
 * Two small helpers over the system clock.
 */
package com.ixvator.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** 日期时间工具 */
public class DateTimeUtil {

	/** 当前时间往前 daysBack 天 */
	public static Date getDate(int daysBack) {
		// The 24L makes the product a long, so large day counts cannot overflow int; for 2 days it
		// subtracts 172800000 ms.
		return new Date(System.currentTimeMillis() - daysBack * 24L * 60 * 60 * 1000);
	}

	/** 当前时间, 格式 yyyy-MM-dd HH:mm:ss */
	public static String getCurrentDateAndTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}
}
