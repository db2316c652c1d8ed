/*
 * Turns a URL into one whose host is replaced by an IP address from the HttpDns service, or
 * returns null when no IP is used. The service is created on the first call and given a
 * degradation filter. That filter allows HttpDNS only for plain http URLs whose host is on
 * NetworkGlobals.httpDNSWhitelist, and only when no HTTP proxy is set. It reads the protocol that
 * getIpUrl stores in a thread-local just before the lookup.
 */
package com.raldavik.network.util;

import android.content.Context;
import android.net.Proxy;
import android.os.Build;
import android.util.Log;

import com.alibaba.sdk.android.httpdns.DegradationFilter;
import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.raldavik.network.NetworkGlobals;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class HttpDNSHelper {

    /**
     * Created once on first use and shared by all later calls.
     */
    private static HttpDnsService httpdns;
    //请替换成在阿里云HttpDNS控制台申请的account id
    private static String accountID = "YOUR_HTTPDNS_ACCOUNT_ID";
    // Protocol of the URL this thread is resolving, read by the degradation filter.
    private static final ThreadLocal<String> currentProtocol = new ThreadLocal<String>();

    public static String getIpUrl(Context ctx, String originUrl){
        String ipUrl = null;
        try {
            URL url = new URL(originUrl);
            final String protocol = url.getProtocol();
            currentProtocol.set(protocol);
            if(httpdns==null){
                httpDNSCreateAndInit(ctx, protocol);
            }
            // currentProtocol is set above so that the filter, which receives only the host name,
            // can see this URL's protocol.
            String ip = httpdns.getIpByHost(url.getHost());
            if (ip != null) {
                Log.d("HTTPDNS Demo", "Get IP: " + ip + " for host: " + url.getHost() + " from HTTPDNS successfully!");
                // Only the first occurrence of the host text is replaced, so the path and query
                // stay as they were.
                ipUrl = originUrl.replaceFirst(url.getHost(), ip);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null on a malformed URL, on a lookup without an IP, or on any exception.
        return ipUrl;
    }

    /**
     * 创建和初始化httpdns
     */
    private static void httpDNSCreateAndInit(final Context ctx, final String protocol){
        httpdns = HttpDns.getService(ctx, accountID);
        // The filter keeps this list reference, so later changes to the same list affect
        // filtering.
        final List<String> httpDNSWhitelist = NetworkGlobals.httpDNSWhitelist;
        //过滤掉 httpDNS 的异常情况
        DegradationFilter filter = new DegradationFilter() {
            @Override
            public boolean shouldDegradeHttpDNS(String hostName) {
                //白名单
                if (httpDNSWhitelist == null || httpDNSWhitelist.size() == 0) {
                    return true;
                }
                //非http请求
                if (!"http".equals(currentProtocol.get())) {
                    return true;
                }
                //不在白名单内
                if (!httpDNSWhitelist.contains(hostName)) {
                    return true;
                }
                //设置了HTTP代理
                if (detectIfProxyExist(ctx)) {
                    return true;
                }
                return false;
            }
        };
        httpdns.setDegradationFilter(filter);
        //预解析
        if (httpDNSWhitelist != null) {
            // The whitelisted hosts are resolved ahead of their first request.
            httpdns.setPreResolveHosts((ArrayList<String>) httpDNSWhitelist);
        }
        //设置是否允许使用过期的解析结果
        httpdns.setExpiredIPEnabled(false);
        //设置日志
        httpdns.setLogEnabled(false);
    }

    /**
     * 判断代理是否存在
     */
    private static boolean detectIfProxyExist(Context mContext) {
        // A proxy counts only when a host is set and the port is not -1. On ICS and later a
        // missing port property is treated as -1, so a host without a port gives false.
        boolean proxyExists = false;
        String proxyHost;
        int proxyPort;
        boolean IS_ICS_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        if (IS_ICS_OR_LATER) {
            proxyHost = System.getProperty("http.proxyHost");
            String portStr = System.getProperty("http.proxyPort");
            if (portStr == null) {
                portStr = "-1";
            }
            proxyPort = Integer.parseInt(portStr);
        } else {
            proxyHost = Proxy.getHost(mContext);
            proxyPort = Proxy.getPort(mContext);
        }
        if (proxyHost != null && proxyPort != -1) {
            proxyExists = true;
        }
        return proxyExists;
    }
}
