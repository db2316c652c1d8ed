/*
 * Describes one plugin extension with a validity period and links back to its owning ConfigInfo by
 * configId. getConfig loads that config through ConfigDB and caches it together with the key it
 * was loaded for. It reloads only when configId changes or resetConfig clears the key.
 */
package com.raldavik.webviewcachesdk.data;

import com.raldavik.webviewcachesdk.storage.CacheResDB;
import com.raldavik.webviewcachesdk.storage.ConfigDB;
import com.raldavik.webviewcachesdk.storage.DaoSession;

import de.greenrobot.dao.DaoException;

/**
 * WebView插件功能介绍
 *
 */
public class ExtensionInfo extends EntityBase {
	
	
    private transient DaoSession daoSession;
    private transient CacheResDB myDao;
    
	/**
	 * 插件扩展
	 */
	private String extension;
	
	/**
	 * 有效期
	 */
	private long validPeriod;
	
	/**
	 * 相关配置
	 */
	private ConfigInfo config;
	
	private Long config_resolvedKey;
	
	private Long configId;

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getCacheResDB() : null;
    }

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
	
	
	
	public Long getConfigId() {
		return configId;
	}

	public void setConfigId(Long configId) {
		this.configId = configId;
	}

	/** To-one relationship, resolved on first access. */
    public ConfigInfo getConfig() {
        // configId must be set before calling, since unboxing a null Long throws
        // NullPointerException before the session check.
        long __key = configId;
        // Example: after a load for id 5, setConfigId(7) makes the next call load id 7, while
        // repeat calls with 5 reuse the cached object, even a null one when no row was found.
        if (config_resolvedKey == null || !config_resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ConfigDB targetDao = daoSession.getConfigDB();
            ConfigInfo configNew = targetDao.load(__key);
            synchronized (this) {
                config = configNew;
            	config_resolvedKey = __key;
            }
        }
        return config;
    }
    
    /** Makes the next getConfig call load the config again. */
    public void resetConfig() {
    	config_resolvedKey = null;
    }
}
