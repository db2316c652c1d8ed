/*
 * Serializable bean, one element of ConfigJsonInfo's extensions list, pairing an extension string
 * with a validPeriod number. A validPeriod missing from the JSON parses as 0.
 */
package com.raldavik.config.model;

import java.io.Serializable;

public class ExtensionJsonInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String extension;
    private long validPeriod;

    public String getExtension() {
        return extension;
    }
    public void setExtension(String extension) {
        this.extension = extension;
    }

    public long getValidPeriod() {
        return validPeriod;
    }
    public void setValidPeriod(long validPeriod) {
        this.validPeriod = validPeriod;
    }
}
