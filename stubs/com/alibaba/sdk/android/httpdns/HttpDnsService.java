// Stand-in for the Alibaba HttpDNS SDK: the resolver interface the app calls.
package com.alibaba.sdk.android.httpdns;

import java.util.ArrayList;

public interface HttpDnsService {
    /** The resolved IP, or null when the host is not resolved (the caller keeps the host name). */
    String getIpByHost(String host);

    void setDegradationFilter(DegradationFilter filter);

    void setPreResolveHosts(ArrayList<String> hosts);

    void setExpiredIPEnabled(boolean enabled);

    void setLogEnabled(boolean enabled);
}
