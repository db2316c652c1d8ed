/*
 * Decides whether a URL may be cached by substring matching: any black list entry found in the URL
 * rejects it, and otherwise any white list entry found accepts it. Without a white list, URL or
 * referrer, nothing is cached.
 */
package com.company.sdk.webcustomconfig.webcache;

import com.company.sdk.webcache.WebCacheRule;

import java.util.List;

public class CustomWebCacheRule extends WebCacheRule{
	private List<String> cacheWhiteList;
	private List<String> cacheBlackList;
	
	public static CustomWebCacheRule createCustomWebCacheRule(List<String> cacheWhiteList, List<String> cacheBlackList)
	{
		CustomWebCacheRule webCacheRule = new CustomWebCacheRule();
		webCacheRule.cacheBlackList = cacheBlackList;
		webCacheRule.cacheWhiteList = cacheWhiteList;
		return webCacheRule;
	}
	
	@Override
	public boolean shouldCache(String referUrl, String url) {
		boolean result = false;
		if(url==null || cacheWhiteList == null || referUrl==null)
		{
			return result;
		}
		
		//如果存在黑名单，优先检测
		if(cacheBlackList != null)
		{
			String checkUrl = url;
			int hostIndex = url.indexOf(referUrl);
			if(hostIndex != -1)//url中含有页面地址时，从页面地址处开始检测
			{
				checkUrl = url.substring(hostIndex);
			}
			for(String cacheStr : cacheBlackList)
			{
				if(checkUrl.contains(cacheStr)){
					return result;
				}
			}
		}
		
		// Matched against the full URL, unlike the black list.
		for(String cacheStr : cacheWhiteList)
		{
			if(url.contains(cacheStr)){
				result = true;
				break;
			}
		}
		return result;
	}

}
