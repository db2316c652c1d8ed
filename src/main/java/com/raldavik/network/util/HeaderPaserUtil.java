package com.raldavik.network.util;

import com.raldavik.network.toolbox.RaldavikHttpHeaderParser;

import java.util.Map;

public class HeaderPaserUtil {

	/**
	 * The charset named in the Content-Type header, or utf-8 when none is named.
	 */
	public static String getCharset(Map<String, String> headers) {
		return RaldavikHttpHeaderParser.parseCharset(headers);
	}
}
