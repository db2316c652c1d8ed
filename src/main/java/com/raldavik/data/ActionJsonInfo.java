/*
 * Serializable holder for a JSON reply: the status flag and entry. entry is a two-level map, keyed
 * first by section code, then by position index as a string, down to one ActionJsonDataInfo.
 */
package com.raldavik.data;

import java.io.Serializable;
import java.util.Map;

/**
 * 投放接口的返回：{"status":true,"entry":{"start-new":{"0":{...}}}}，
 * entry 按板块编码、再按位置索引存放投放数据
 */
public class ActionJsonInfo implements Serializable {
    private static final long serialVersionUID = 1;

    private boolean status;

    private Map<String, Map<String, ActionJsonDataInfo>> entry;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public Map<String, Map<String, ActionJsonDataInfo>> getEntry() {
        return entry;
    }

    public void setEntry(Map<String, Map<String, ActionJsonDataInfo>> entry) {
        this.entry = entry;
    }
}
