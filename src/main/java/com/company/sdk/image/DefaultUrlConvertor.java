package com.company.sdk.image;

import io.github.galvodex.droidfix.AntilazyLoad;

public class DefaultUrlConvertor implements IImageLoader.UrlConvertor {
    public static class InstanceHolder {
        public static IImageLoader.UrlConvertor sUrlConvertor = new DefaultUrlConvertor();

        public InstanceHolder() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }
    }

    public DefaultUrlConvertor() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * Identity conversion: every URL, including null, is returned unchanged.
     */
    public String convert(String url) {
        return url;
    }
}
