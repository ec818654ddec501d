package com.rallevo.util;

import android.util.Base64;

/**
 * Base64解码（二维码信息）
 */
public class Base64Decode {

	/**
	 * 将Base64文本解码为字节数组
	 * 
	 * @param str
	 * @return
	 */
	public static byte[] decode(String str) {
		// Text that is not valid Base64 makes this throw IllegalArgumentException.
		return Base64.decode(str, Base64.DEFAULT);
	}
}
