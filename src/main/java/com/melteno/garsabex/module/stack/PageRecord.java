/*
 * Serializable record of a page: an id taken from a process-wide counter at construction, plus a
 * URL set afterwards.
 */
package com.melteno.garsabex.module.stack;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

public class PageRecord implements Serializable{


    private int windVaneId;
    private String hyBirdUrl;

    private static final int PAGE_TYPE_HOME = 0;
    private static final int PAGE_TYPE_GOODS_DETAIL = 1;

    /**
     * Static, so it is shared by all instances and not serialized; ids go 1, 2, 3 in creation
     * order within one process.
     */
    private static final AtomicInteger atomicId = new AtomicInteger(1);

    public PageRecord(){
        windVaneId = atomicId.getAndIncrement();
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public void setHyBirdUrl(String url){
        hyBirdUrl = url;
    }


    public int getWindVaneId() {
        return windVaneId;
    }

    public void setWindVaneId(int windVaneId) {
        this.windVaneId = windVaneId;
    }

    public String getHyBirdUrl() {
        return hyBirdUrl;
    }
}
