/*
 * Process-wide holder of intercept rules: getInstance creates one shared controller,
 * setInterceptWhiteList replaces the rule set with a single whitelist rule, and isNeedIntercept
 * reports whether any rule wants a URL blocked.
 */
package com.raldavik.webviewcachesdk.intercept;

import android.content.Context;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InterceptController {

	private Context ctx;
	private static InterceptController mInstance;

	public Set<WebInterceptRule> interceptRules = new HashSet<WebInterceptRule>();

	/**
	 * Only the Context passed on the first call is kept; later arguments are ignored.
	 */
	public synchronized static InterceptController getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new InterceptController(ctx);
		}
		return mInstance;
	}

	private InterceptController(Context ctx) {
		this.ctx = ctx;
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	public void setInterceptWhiteList(List<String> interceptWhiteList) {
		if (interceptWhiteList != null) {
			WebInterceptRule interceptRule = CustomWebInterceptRule.createCustomWebInterceptRule(interceptWhiteList);
			// Clearing first means only the newest whitelist applies; a null list leaves the
			// current rules in place.
			interceptRules.clear();
			interceptRules.add(interceptRule);
		}
	}

    /**
     * 是否对此次请求进行拦截
     * @param urlStr 请求url
	 */
	public boolean isNeedIntercept(String urlStr)
	{
		if (interceptRules == null)
			return false;

		String baseUrl;

        try {
            // The host becomes baseUrl; for a malformed string, such as a relative path, the whole
            // string is used instead.
            URL pageURL = new URL(urlStr);
            baseUrl = pageURL.getHost();
        } catch (MalformedURLException e) {
            baseUrl = urlStr;
        }

        for (WebInterceptRule webInterceptRule : interceptRules) {
			if (webInterceptRule.shouldIntercept(baseUrl, urlStr))
				return true;
		}

		return false;
	}
}
