package com.raldavik.cache.base;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * An interface for a cache keyed by a String with a byte array as data.
 */
public interface WCache {

    /**
     * Gets the entry from cache.
     *
     * @param key the cache key
     * @return the entry or null if not in the cache
     */
    Entry get(String key);

    Entry getFromAsset(String key);

    /**
     * Clears the cache.
     */
    void clear();

    void flush();

    void initialize();

    void close();

    void clearExpire();

    void stopClearExpire();

    void remove(String key);

    long size();

    /**
     * clear cache by key set
     */
    void clearCache(List<String> cacheKeys);

    /**
     * Invalidates an entry in the cache.
     *
     * @param key               cache key
     * @param fullExpire        whether to fully expire the entry
     */
    void invalidate(String key, boolean fullExpire);

    /**
     * Puts the entry with the specified key into the cache.
     *
     * @param key   the cache key
     * @param entry the data to put into the cache
     */
    void put(String key, Entry entry);

    String getUniqueName();

    String getCacheDir();

    /**
     * Cached data together with extra information such as the ETag.
     */
    class Entry {
        public byte[] data;

        public long ttl;

        public String etag;

        public long lastModified;

        public long serverDate;

        public Map<String, String> responseHeaders = Collections.emptyMap();

        public boolean isExpired() {
            if (this.ttl < System.currentTimeMillis()) {
                return true;
            }
            return false;
        }
    }
}
