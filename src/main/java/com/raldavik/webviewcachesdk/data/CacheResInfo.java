/*
 * Represents one cached main URL with a verify string, a flag, the id of its owning cache config
 * and the list of sub-resources that come with it. The sub-resource list is loaded lazily from
 * IncludeResDB, keyed by this entity's id from getId(), and kept until resetIncludeRes clears it.
 * __setDaoSession must run first, since the lazy load throws DaoException without a session.
 */
package com.raldavik.webviewcachesdk.data;

import com.raldavik.webviewcachesdk.storage.CacheResDB;
import com.raldavik.webviewcachesdk.storage.DaoSession;
import com.raldavik.webviewcachesdk.storage.IncludeResDB;

import de.greenrobot.dao.DaoException;

import java.util.List;

/**
 * CacheInfo的URL及相关子资源
 *
 */
public class CacheResInfo extends EntityBase {
	
	
    private transient DaoSession daoSession;
    private transient CacheResDB myDao;
	
	private String verify;
	
	/**
	 * 主资源URL
	 */
	private String mainUrl;
	
	/**
	 * 类型
	 * 0:普通缓存
	 * 1:缓存并刷新
	 */
	private int flag;
	
	private Long cacheConfigId;
	
	
	/**
	 * Package-private; null means not loaded, and any non-null value, even one set through
	 * setIncludeRes, is returned by getIncludeResFromDB without a query.
	 */
	List<IncludeResInfo> includeRes;

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getCacheResDB() : null;
    }
	
	public String getVerify() {
		return verify;
	}

	public void setVerify(String verify) {
		this.verify = verify;
	}

	public String getMainUrl() {
		return mainUrl;
	}

	public void setMainUrl(String mainUrl) {
		this.mainUrl = mainUrl;
	}

	
	
	public int getFlag() {
		return flag;
	}


	public void setFlag(int flag) {
		this.flag = flag;
	}

	public Long getCacheConfigId() {
		return cacheConfigId;
	}

	public void setCacheConfigId(Long cacheConfigId) {
		this.cacheConfigId = cacheConfigId;
	}
	

	public List<IncludeResInfo> getIncludeRes() {
		return includeRes;
	}

	public void setIncludeRes(List<IncludeResInfo> includeRes) {
		this.includeRes = includeRes;
	}
	
	
    /** To-many relationship, resolved on first access (and after reset). */
    public List<IncludeResInfo> getIncludeResFromDB() {
        if (daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        if (includeRes == null) {
            IncludeResDB targetDao = daoSession.getIncludeResDB();
            // Querying before taking the lock keeps the lock short; if two threads race, the later
            // result is dropped by the check below.
            List<IncludeResInfo> includeResDBNew = targetDao._queryCacheRes_IncludeRes(getId());
            synchronized (this) {
                if(includeRes == null) {
                    includeRes = includeResDBNew;
                }
            }
        }
        return includeRes;
    }
    
    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetIncludeRes() {
    	// Synchronized so a reset cannot interleave with the locked assignment in
    	// getIncludeResFromDB.
    	includeRes = null;
    }
}
