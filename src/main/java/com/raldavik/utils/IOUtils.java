/*
 * Closes streams in finally blocks; only an IOException from close is swallowed, while a
 * RuntimeException still propagates.
 */
package com.raldavik.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * 流工具
 */
public class IOUtils {

	/**
	 * 关闭流，忽略 null 和关闭时的异常
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// 忽略
			}
		}
	}
}
