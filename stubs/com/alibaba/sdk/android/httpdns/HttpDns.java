// Stand-in for the Alibaba HttpDNS SDK: a service that resolves nothing, so getIpByHost returns
// null and requests keep the host name; the setters only hold their values.
package com.alibaba.sdk.android.httpdns;

import android.content.Context;

import java.util.ArrayList;

public class HttpDns {
    private static HttpDnsService service;

    private HttpDns() {
    }

    public static synchronized HttpDnsService getService(Context context, String accountId) {
        if (service == null) {
            service = new NoDnsService();
        }
        return service;
    }

    private static final class NoDnsService implements HttpDnsService {
        private DegradationFilter filter;
        private ArrayList<String> preResolveHosts;
        private boolean expiredIpEnabled;
        private boolean logEnabled;

        @Override
        public String getIpByHost(String host) {
            return null;
        }

        @Override
        public void setDegradationFilter(DegradationFilter filter) {
            this.filter = filter;
        }

        @Override
        public void setPreResolveHosts(ArrayList<String> hosts) {
            this.preResolveHosts = hosts;
        }

        @Override
        public void setExpiredIPEnabled(boolean enabled) {
            this.expiredIpEnabled = enabled;
        }

        @Override
        public void setLogEnabled(boolean enabled) {
            this.logEnabled = enabled;
        }
    }
}
