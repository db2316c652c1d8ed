/*
 * Decides whether a web request should be intercepted: a request whose host falls inside a
 * whitelisted domain is let through, and every other request is intercepted. A null URL, referrer
 * or whitelist means no interception.
 */
package com.company.sdk.webcustomconfig.intercept;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;

public class CustomWebInterceptRule extends WebInterceptRule{

	private List<String> interceptWhitelist; 
	
	public static CustomWebInterceptRule createCustomWebInterceptRule(List<String> interceptWhitelist)
	{
		CustomWebInterceptRule webCacheRule = new CustomWebInterceptRule();
		webCacheRule.interceptWhitelist = interceptWhitelist;
		return webCacheRule;
	}
	
	@Override
	public boolean shouldIntercept(String referUrl, String url) {
		boolean result = false;
		if(url==null || interceptWhitelist == null || referUrl==null)
		{
			return result;
		}
		
	    // A URL that cannot be parsed falls out of the try block and is intercepted.
	    try {
			URL pageURL = new URL(url);
			String mHost = pageURL.getHost();
			for(String whitelistString : interceptWhitelist)
			{
				if(isHostInDomain(mHost, whitelistString)){
					return result;
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	    result = true;
		return result;
	}

	/**
	 * With a leading dot, the domain matches its subdomains and the bare domain alike. Without
	 * one, the host must equal the domain or end with "." plus the domain, so for "example.com"
	 * the host "a.example.com" matches but "badexample.com" does not.
	 */
	private static boolean isHostInDomain(String host, String domain) {
		if (host == null || domain == null || domain.length() == 0) {
			return false;
		}
		String h = host.toLowerCase(Locale.US);
		String d = domain.toLowerCase(Locale.US);
		if (d.startsWith(".")) {
			return h.endsWith(d) || h.equals(d.substring(1));
		}
		return h.equals(d) || h.endsWith("." + d);
	}

}
