/*
 * Keeps static page-load state for the network layer. Callers count sent requests and received
 * responses and mark whether a page has finished, and networkFreeJudge notifies the registered
 * listener when the network counts as free. The remaining helpers classify URLs by suffix, fetch
 * per-URL headers through NetworkGlobals' listener and return fixed prefix strings.
 */
package com.raldavik.network;

import com.raldavik.cornerstone.utils.UrlHelper;
import com.raldavik.network.toolbox.listener.NetworkFreeListener;

import java.util.Map;

public class NetworkInsideGlobals {

	private static NetworkFreeListener mListener;

	private static int reqNum = 0;
	private static int responseNum = 0;
	private static boolean isPageFinished = true;

	private static final int ALLOW_CONCURRENT_REQ = 3;

	public static void setNetworkFreeListener(NetworkFreeListener listener){
		mListener = listener;
	}

	public static NetworkFreeListener getNetworkFreeListener(){
		return mListener;
	}

	public static boolean isPageUrl(String url){
		String suffix = UrlHelper.getSuffix(url);
		// Takes the suffix from UrlHelper.getSuffix and compares it ignoring case.
		return suffix.equalsIgnoreCase("php") || suffix.equalsIgnoreCase("html") || suffix.equalsIgnoreCase("htm") ;
	}

	public static void reqNumInc(){reqNum++;}
	public static void responseNumInc(){responseNum++;}
	public static int getReqNum(){return reqNum;}
	public static int getResponseNum(){return responseNum;}

	public static void networkFreeJudge(){
		// The listener fires on every call that finds the network free, not only when it changes
		// to free.
		if(isNetworkFree() && getNetworkFreeListener() != null){
			getNetworkFreeListener().onNetworkFree();
		}
	}

	public static boolean isNetworkFree(){
		boolean isNetworkFree = false;

		// Up to two requests may still be outstanding: 5 sent and 3 received gives 5 <= 5, so the
		// network is free, while 6 sent and 3 received is busy. Both counters only grow.
		if(getReqNum() <= getResponseNum() + 2 && isPageFinished()){
			isNetworkFree = true;
		}

		return isNetworkFree;
	}

	public static boolean isPageFinished(){
		return isPageFinished;
	}

	public static void setIsPageFinished(boolean isPageFinished){
		NetworkInsideGlobals.isPageFinished = isPageFinished;
	}

	public static Map<String, String> getHeaders(String url){
		// Returns null when no header listener is set.
		return NetworkGlobals.getHeaderListener() != null ? NetworkGlobals.getHeaderListener().getHeader(url) : null;
	}

	public static boolean isSupportHttps(String url){
		String suffix = UrlHelper.getSuffix(url);

		// css and js match only in all-lower or all-upper case, so "Css" fails; otherwise the URL
		// must contain the replaced page prefix.
		return suffix.equals("css") || suffix.equals("js") || suffix.equals("CSS") || suffix.equals("JS") || url.contains(NetworkInsideGlobals.getReplacedHtmlHttpPrefix());
	}

	public static String getResHttpsPrefix(){
		return "https://res-cdn.example/";
	}

	public static String getReplacedResHttpPrefix(){
		return "http://cdn.shop.example/";
	}

	public static String getHtmlHttpsPrefix(){
		return "https://page-cdn.example/";
	}

	public static String getReplacedHtmlHttpPrefix(){
		return "http://h5.shop.example/";
	}

}
