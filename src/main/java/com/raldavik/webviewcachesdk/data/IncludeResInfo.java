/*
 * Stores one sub-resource string belonging to a cached main URL, with the parent's id in
 * cacheResId. getCacheRes loads that parent CacheResInfo through CacheResDB once per key. It
 * returns the cached copy until cacheResId changes or resetCacheRes clears the resolved key.
 */
package com.raldavik.webviewcachesdk.data;

import com.raldavik.webviewcachesdk.storage.CacheResDB;
import com.raldavik.webviewcachesdk.storage.DaoSession;

import de.greenrobot.dao.DaoException;

/**
 * CacheResInfo的URL的相关子资源
 *
 */
public class IncludeResInfo extends EntityBase {
	

	/**
	 * 与URL相关且需要缓存的资源
	 */
	private String includeRes;
	
	private Long cacheResId;
	
	

    private transient DaoSession daoSession;
    private transient CacheResDB myDao;
    
    private CacheResInfo cacheRes;
    private Long cacheRes_resolvedKey;


	public String getIncludeRes() {
		return includeRes;
	}

	public void setIncludeRes(String includeRes) {
		this.includeRes = includeRes;
	}
	
	
	public Long getCacheResId() {
		return cacheResId;
	}

	public void setCacheResId(Long cacheResId) {
		this.cacheResId = cacheResId;
	}

	public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getCacheResDB() : null;
    }
	
	 /** To-one relationship, resolved on first access. */
    public CacheResInfo getCacheRes() {
        // cacheResId must be non-null, since unboxing a null Long throws NullPointerException
        // before the session check.
        long __key = cacheResId;
        if (cacheRes_resolvedKey == null || !cacheRes_resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CacheResDB targetDao = daoSession.getCacheResDB();
            CacheResInfo cacheResNew = targetDao.load(__key);
            synchronized (this) {
                cacheRes = cacheResNew;
            	// Recording the key with the value lets a load that found no row stay cached as
            	// null instead of querying on each call.
            	cacheRes_resolvedKey = __key;
            }
        }
        return cacheRes;
    }
    
    /** Makes the next getCacheRes call load the resource again. */
    public void resetCacheRes() {
    	cacheRes_resolvedKey = null;
    }
	

}
