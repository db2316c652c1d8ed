/*
 * Parses URL strings by plain string scanning, with no decoding, to get the file suffix, a MIME
 * type derived from it, the host and the query parameters. Each of them ignores the "#" fragment.
 * getQuery builds a fresh map on every call, and isMatchQuery and getQueryValue look into that
 * map. Null input yields null, "" or false rather than an exception.
 */
package com.raldavik.cornerstone.utils;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * URL 解析工具：后缀、MIME 类型、host、query 参数
 */
public class UrlHelper {

	/**
	 * 去掉 "#..." 片段
	 */
	private static String stripFragment(String url) {
		// Runs before the search for "?", so a "?" inside the fragment, as in "a.html#x?y", is not
		// taken as the start of a query.
		int index = url.indexOf('#');
		return index >= 0 ? url.substring(0, index) : url;
	}

	/**
	 * url 中 "?" 之后、"#" 之前的部分；没有时返回 null
	 */
	private static String getQueryString(String url) {
		if (url == null) {
			return null;
		}
		String noFragment = stripFragment(url);
		int index = noFragment.indexOf('?');
		if (index < 0) {
			return null;
		}
		return noFragment.substring(index + 1);
	}

	/**
	 * 路径最后一段中最后一个 "." 之后的部分，保持原大小写。
	 * 例如 "http://a.b/c/d.JS?v=1" 返回 "JS"；没有后缀或 url 为 null 时返回 ""。
	 */
	public static String getSuffix(String url) {
		if (url == null) {
			return "";
		}
		String path = stripFragment(url);
		int queryIndex = path.indexOf('?');
		if (queryIndex >= 0) {
			path = path.substring(0, queryIndex);
		}
		int schemeIndex = path.indexOf("://");
		if (schemeIndex >= 0) {
			// host 中的 "." 不算后缀
			int pathStart = path.indexOf('/', schemeIndex + 3);
			if (pathStart < 0) {
				return "";
			}
			path = path.substring(pathStart);
		}
		String lastSegment = path.substring(path.lastIndexOf('/') + 1);
		int dotIndex = lastSegment.lastIndexOf('.');
		// A trailing dot gives "" because "file." has no suffix. ".htaccess" gives "htaccess",
		// because only the last dot counts.
		if (dotIndex < 0 || dotIndex == lastSegment.length() - 1) {
			return "";
		}
		return lastSegment.substring(dotIndex + 1);
	}

	/**
	 * 按后缀取 MIME 类型，系统表里没有的常见网页资源按下面的默认值，其余返回 null
	 */
	public static String getMimeType(String url) {
		// Lower-cased with Locale.US so that "JS" and "js" map alike on any device language. The
		// system MimeTypeMap is asked first, and the list below only fills its gaps.
		String suffix = getSuffix(url).toLowerCase(Locale.US);
		if (suffix.length() == 0) {
			return null;
		}
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
		if (mimeType != null) {
			return mimeType;
		}
		if (suffix.equals("html") || suffix.equals("htm") || suffix.equals("php")) {
			return "text/html";
		} else if (suffix.equals("js")) {
			return "application/javascript";
		} else if (suffix.equals("css")) {
			return "text/css";
		} else if (suffix.equals("json")) {
			return "application/json";
		} else if (suffix.equals("png")) {
			return "image/png";
		} else if (suffix.equals("jpg") || suffix.equals("jpeg")) {
			return "image/jpeg";
		} else if (suffix.equals("gif")) {
			return "image/gif";
		} else if (suffix.equals("webp")) {
			return "image/webp";
		} else if (suffix.equals("svg")) {
			return "image/svg+xml";
		}
		return null;
	}

	/**
	 * query 中是否有名为 key 的参数（"key=..." 或单独的 "key"）
	 */
	public static boolean isMatchQuery(String url, String key) {
		Map<String, String> query = getQuery(url);
		return query != null && key != null && query.containsKey(key);
	}

	/**
	 * query 中参数 key 的值（不解码），没有该参数时返回 null，"key" 无值时返回 ""
	 */
	public static String getQueryValue(String url, String key) {
		Map<String, String> query = getQuery(url);
		if (query == null || key == null) {
			return null;
		}
		return query.get(key);
	}

	/**
	 * query 参数表（值不解码，同名参数取第一个），url 没有 query 时返回 null
	 */
	public static Map<String, String> getQuery(String url) {
		String queryString = getQueryString(url);
		if (queryString == null) {
			return null;
		}
		Map<String, String> params = new HashMap<String, String>();
		// Empty pieces from "&&" or a trailing "&" are skipped. For "a=1&a=2&b" the map is {a=1,
		// b=""}: the first "a" wins, and a bare name maps to the empty string.
		String[] pairs = queryString.split("&");
		for (String pair : pairs) {
			if (pair.length() == 0) {
				continue;
			}
			int index = pair.indexOf('=');
			String name = index >= 0 ? pair.substring(0, index) : pair;
			String value = index >= 0 ? pair.substring(index + 1) : "";
			if (!params.containsKey(name)) {
				params.put(name, value);
			}
		}
		return params;
	}

	/**
	 * "scheme://host[:port]/..." 中的 host，无法解析时返回 null
	 */
	public static String getHost(String url) {
		if (url == null) {
			return null;
		}
		int schemeIndex = url.indexOf("://");
		if (schemeIndex < 0) {
			return null;
		}
		int start = schemeIndex + 3;
		int end = url.length();
		for (int i = start; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c == '/' || c == '?' || c == '#') {
				end = i;
				break;
			}
		}
		String authority = url.substring(start, end);
		int atIndex = authority.lastIndexOf('@');
		if (atIndex >= 0) {
			authority = authority.substring(atIndex + 1);
		}
		int portIndex = authority.lastIndexOf(':');
		// The last ":" counts as a port separator only if it lies after any "]". So "[::1]:8080"
		// gives "[::1]", while "[::1]" keeps its colons.
		if (portIndex >= 0 && authority.indexOf(']') < portIndex) {
			authority = authority.substring(0, portIndex);
		}
		return authority.length() == 0 ? null : authority;
	}
}
