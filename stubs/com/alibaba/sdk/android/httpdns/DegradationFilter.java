// Stand-in for the Alibaba HttpDNS SDK: decides which hosts skip HttpDNS.
package com.alibaba.sdk.android.httpdns;

public interface DegradationFilter {
    boolean shouldDegradeHttpDNS(String hostName);
}
