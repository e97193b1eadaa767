/*
 * Only the MEDIA_MOUNTED state counts, so a read-only mount returns false.
 */
package com.ixvator.sdk.util;

import android.os.Environment;

/** 工具 */
public class Utils {

	/** SD卡可用时返回 true */
	public static boolean checkSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
