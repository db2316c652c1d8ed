/*
 * Builds the item center and delivery URL prefixes by appending a fixed path to UrlProvider's
 * prefix each time they are read.
 */
package com.melteno.garsabex.module.connection.ServiceInterface;

import com.melteno.garsabex.provider.UrlProvider;

public class NetworkBaseUtil {

    public static String getItemCenterPrefix() {
        String url = UrlProvider.getUrlPrefix() + "itemcenter/buyer/open/home/";
        return url;
    }
    
    public static String getDeliveryPrefix() {
        String url = UrlProvider.getUrlPrefix() + "content/";
        return url;
    }
}
