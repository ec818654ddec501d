/*
 * Reads a stream to its end as UTF-8 text; the stream is left open for the caller to close.
 */
package com.rallevo.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * 输入流转换工具
 */
public class ConvertStream {

	/**
	 * 读出输入流中的全部文本（UTF-8）
	 * 
	 * @param in
	 * @return
	 * @throws IOException
	 */
	public static String toJSONString(InputStream in) throws IOException {
		Reader reader = new InputStreamReader(in, "UTF-8");
		StringBuilder sb = new StringBuilder();
		char[] buffer = new char[1024];
		int len;
		while ((len = reader.read(buffer)) != -1) {
			// Only len chars are appended, since a read can fill just part of the buffer.
			sb.append(buffer, 0, len);
		}
		return sb.toString();
	}
}
