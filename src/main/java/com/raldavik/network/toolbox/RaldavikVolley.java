package com.raldavik.network.toolbox;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * Builds the started request queues. Both send through HttpURLConnection (HurlStack), so every
 * request follows the JVM's default proxy selection.
 */
public class RaldavikVolley {

    /** Name of the cache directory of the main queue, under the app's cache directory. */
    public static final String DEFAULT_CACHE_DIR = "raldavik_volley";

    /**
     * The main queue: a disk cache, and MD5CheckNetwork for the HttpDNS and https handling.
     */
    public static RaldavikRequestQueue newRequestQueue(Context ctx) {
        Context appCtx = ctx.getApplicationContext();
        Network network = new MD5CheckNetwork(appCtx, new HurlStack());
        return start(new RaldavikRequestQueue(appCtx, new WDiskBasedCache(appCtx, DEFAULT_CACHE_DIR), network));
    }

    /**
     * The upload queue: the given stack sends the files, and no response is cached.
     */
    public static RaldavikRequestQueue newRequestQueue(Context ctx, FileUploadStack stack) {
        Context appCtx = ctx.getApplicationContext();
        Cache cache = new NoCache();
        Network network = new BasicNetwork(stack);
        return start(new RaldavikRequestQueue(appCtx, cache, network));
    }

    private static RaldavikRequestQueue start(RaldavikRequestQueue queue) {
        queue.start();
        return queue;
    }
}
