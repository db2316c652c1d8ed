/*
 * Base intercept rule that matches the whole URL against the regex in patternStr;
 * CustomWebInterceptRule overrides shouldIntercept and does not use the pattern.
 */
package com.raldavik.webviewcachesdk.intercept;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebInterceptRule {

	public String patternStr;

	public WebInterceptRule() {
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	public boolean shouldIntercept(String baseUrl, String url) {
		if (url == null) {
			return false;
		}
		Pattern pattern = Pattern.compile(patternStr);
		Matcher matcher = pattern.matcher(url);

		// matches() requires the entire URL to match, not just a substring of it.
		return matcher.matches();
	}

}
