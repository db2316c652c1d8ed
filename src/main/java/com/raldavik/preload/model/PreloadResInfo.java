package com.raldavik.preload.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page to preload: its main URL, the MD5 its cached copy must have, and the resources it
 * includes (relative ones are resolved against PreloadInfo.getResBase()).
 */
public class PreloadResInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mainUrl;
    private String verify;
    private List<String> includeRes;

    public String getMainUrl() {
        return mainUrl;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    public String getVerify() {
        return verify;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }

    public List<String> getIncludeRes() {
        return includeRes;
    }

    public void setIncludeRes(List<String> includeRes) {
        this.includeRes = includeRes;
    }
}
