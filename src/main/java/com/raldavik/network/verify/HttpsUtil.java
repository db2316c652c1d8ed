/*
 * Decides after a plain response whether to send the request again over HTTPS, returning either
 * the new response or the original one. The MD5 check in VerifyUtil runs on the response body
 * first. A retry happens only when that check fails, the global HTTPS switch is on, the URL is
 * supported and its scheme isn't already https. The request must also be a RaldavikRequest whose
 * URL starts with one of two known http prefixes. Its URL is swapped for the matching https one
 * and the request is re-sent through the given BasicNetwork.
 */
package com.raldavik.network.verify;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.raldavik.network.NetworkGlobals;
import com.raldavik.network.NetworkInsideGlobals;
import com.raldavik.network.req.RaldavikRequest;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.net.MalformedURLException;
import java.net.URL;

public class HttpsUtil {
	public HttpsUtil() {
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	public static NetworkResponse sendHttpsRequestIfNeed(Request<?> mRequest, BasicNetwork network, NetworkResponse httpClientResponse) throws VolleyError {
		boolean md5VerifyPass = VerifyUtil.isMD5VerifyPass(mRequest.getUrl(), httpClientResponse.headers, httpClientResponse.data);
		String protocol = null;
		
		try {
			URL url = new URL(mRequest.getUrl());
			protocol = url.getProtocol();
		} catch (MalformedURLException e) {
			// A malformed URL leaves protocol null, which rules out the retry below.
			e.printStackTrace();
		}
		String oldUrl = null;
		boolean canRetryUsingHttps = false;
		if(NetworkGlobals.httpsOn && !md5VerifyPass && NetworkInsideGlobals.isSupportHttps(mRequest.getUrl())) {
			if (protocol != null && !protocol.equals("https")) {
				canRetryUsingHttps = true;
			}
		}
		if(canRetryUsingHttps && mRequest instanceof RaldavikRequest) {
			String newUrl = null;
			// A URL with neither prefix leaves newUrl null, so the original response is returned.
			if(mRequest.getUrl().startsWith(NetworkInsideGlobals.getReplacedResHttpPrefix())) {
				newUrl = mRequest.getUrl().replaceFirst(NetworkInsideGlobals.getReplacedResHttpPrefix(), NetworkInsideGlobals.getResHttpsPrefix());
			} else if (mRequest.getUrl().startsWith(NetworkInsideGlobals.getReplacedHtmlHttpPrefix())) {
				newUrl = mRequest.getUrl().replaceFirst(NetworkInsideGlobals.getReplacedHtmlHttpPrefix(), NetworkInsideGlobals.getHtmlHttpsPrefix());
			}
			
			if(!TextUtils.isEmpty(newUrl)) {
				// use https
				oldUrl = mRequest.getUrl();
				((RaldavikRequest)mRequest).setUrl(newUrl);
				// The finally block puts the old URL back whether performRequest returns or
				// throws, so callers keep seeing the original URL.
				try {
					return network.performRequest((RaldavikRequest)mRequest);
				} finally {
					// restore
					((RaldavikRequest)mRequest).setUrl(oldUrl);
				}
			} 
		} 
		return httpClientResponse;
	}
}
