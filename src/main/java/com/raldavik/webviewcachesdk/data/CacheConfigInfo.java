/*
 * Holds a stored cache configuration: a base address for static resources and two lists of cached
 * resource entries, one for forced refresh and one for plain caching. The plain getters and
 * setters work only on the in-memory fields. The FromDB methods fill a list from the session's
 * CacheResDB the first time it is null, then load each entry's included resources. A DaoSession
 * must be attached through __setDaoSession before any FromDB call, or DaoException is thrown.
 */
package com.raldavik.webviewcachesdk.data;

import com.raldavik.webviewcachesdk.storage.CacheResDB;
import com.raldavik.webviewcachesdk.storage.DaoSession;

import de.greenrobot.dao.DaoException;

import java.util.List;

/**
 * 缓存配置
 *
 */
public class CacheConfigInfo extends EntityBase {
	
    /**
     * Set only through __setDaoSession; being transient, Gson skips it by default.
     */
    private transient DaoSession daoSession;
    private transient CacheResDB myDao;
    
    /**
	 * 静态资源基础地址
	 */
	private String resBase;
	private Long configId;
	
    
    /**
     * A null list means not yet loaded; a list set through setForceRefresh is returned by
     * getForceRefreshFromDB without a query.
     */
    private List<CacheResInfo> forceRefresh;// 缓存并刷新的URL

	private List<CacheResInfo> normal;// 常规缓存url
	    
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getCacheResDB() : null;
    }
    
    public String getResBase() {
		return resBase;
	}
	public void setResBase(String resBase) {
		this.resBase = resBase;
	}

	public Long getConfigId() {
		return configId;
	}

	public void setConfigId(Long configId) {
		this.configId = configId;
	}

	public List<CacheResInfo> getForceRefresh() {
		return forceRefresh;
	}

	public void setForceRefresh(List<CacheResInfo> forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

	public List<CacheResInfo> getNormal() {
		return normal;
	}

	public void setNormal(List<CacheResInfo> normal) {
		this.normal = normal;
	}
	
    /** To-many relationship, resolved on first access. */
    public List<CacheResInfo> getForceRefreshFromDB() {
        if (daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        if (forceRefresh == null) {
            // The query runs outside the lock, so two threads may both query; only the first
            // result to pass the locked null check is kept.
            List<CacheResInfo> forceRefreshNew = daoSession.getCacheResDB()._queryCacheRes_IncludeRes(1);
            synchronized (this) {
			    if (forceRefresh == null) {
			    	forceRefresh = forceRefreshNew;
			    	if(forceRefresh != null){
		            	for(int i=0; i< forceRefresh.size(); i++){
		            		// Loads each entry's included resources now; an entry without an
		            		// attached session throws DaoException here.
		            		forceRefresh.get(i).getIncludeResFromDB();
		            	}
		            }
			    }
			}
        }
        return forceRefresh;
    }
    
    /** To-many relationship, resolved on first access. */
    public List<CacheResInfo> getNormalFromDB() {
        if (daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        if (normal == null) {
            List<CacheResInfo> normalNew = daoSession.getCacheResDB()._queryCacheRes_IncludeRes(0);
            synchronized (this) {
			    if (normal == null) {
			    	normal = normalNew;
			    	if(normal != null){
		            	for(int i=0; i< normal.size(); i++){
		            		normal.get(i).getIncludeResFromDB();
		            	}
		            }
			    }
			}
        }
        return normal;
    }
}
