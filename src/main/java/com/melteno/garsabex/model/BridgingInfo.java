package com.melteno.garsabex.model;

/**
 * Entity of table "bridging" (BridgingDao): one key-value pair of the app's local store.
 */
public class BridgingInfo {

    private Long id;

    private String key;

    private String value;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
