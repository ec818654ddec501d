/*
 * Passes info messages straight to Android's Log under the given tag.
 */
package com.rallevo.util;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtil {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
