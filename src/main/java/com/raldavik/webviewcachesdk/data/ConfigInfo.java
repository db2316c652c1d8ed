/*
 * Stores the cache plugin settings: whether caching is on, white- and blacklist strings, an
 * intercept whitelist, header and pull-to-refresh colours, a home URL, and three linked parts,
 * namely a cache config, a key/value URL map and a list of extensions. Each linked part has a
 * plain getter and setter plus a FromDB method. Once a DaoSession is attached, that method fills
 * the field from its DAO on first access and then returns the cached value. getCacheConfigFromDB
 * also loads the config's force-refresh and normal lists and, through them, every entry's included
 * resources.
 */
package com.raldavik.webviewcachesdk.data;

import com.raldavik.webviewcachesdk.storage.CacheConfigDB;
import com.raldavik.webviewcachesdk.storage.ConfigDB;
import com.raldavik.webviewcachesdk.storage.DaoSession;
import com.raldavik.webviewcachesdk.storage.ExtensionDB;
import com.raldavik.webviewcachesdk.storage.UrlConfigDB;

import de.greenrobot.dao.DaoException;

import java.util.HashMap;
import java.util.List;

/**
 * 缓存插件配置信息
 *
 */
public class ConfigInfo extends EntityBase {
	
	
    private transient DaoSession daoSession;
    private transient ConfigDB myDao;
	 
	/**
	 * 是否启用缓存
	 */
	private boolean cacheOn;

	/**
	 * 缓存白名单：缓存以下URL。
	 */
	private String cacheWhitelist;
	
	/**
	 * 缓存黑名单：排除以下URL。
	 */
	private String cacheBlacklist;
	
	/**
	 * Like the cache white- and blacklist, kept as a single String here, while ConfigJsonInfo
	 * holds these as List<String>.
	 */
	private String interceptWhitelist;
	
	/**
	 * 缓存配置
	 */
	private CacheConfigInfo cacheConfig;

	/**
	 * 关联配置
	 */
	private HashMap<String, String> configUrl;
	
	/**
	 * 相关配置
	 */
	private String homeUrl; // 首页对应的URL
    
    private String headerBgColor; // 顶部条背景色
    
    private String headerTextColor; // 顶部条字体色
    
    private String pullRefreshBgColor; // 下拉刷新背景
    
	/**
	 * 插件扩展介绍
	 */
	private List<ExtensionInfo> extensions;

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getConfigDB() : null;
    }

    public List<ExtensionInfo> getExtensionsFromDB() {
        if (daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        if (extensions == null) {
            ExtensionDB targetDao = daoSession.getExtensionDB();
            // Extensions are looked up by this config's own id from getId(); the query runs
            // outside the lock, and a losing thread's result is discarded.
            List<ExtensionInfo> extensionsNew = targetDao._queryConfig_Extension(getId());
            synchronized (this) {
                if(extensions == null) {
                	extensions = extensionsNew;
                }
            }
        }
        return extensions;
    }
    
    /** Resolved on first access: the first stored cache config, with its resources. */
    public CacheConfigInfo getCacheConfigFromDB() {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Unlike the other two lookups, the cache-config query takes no id, and only its first
            // row is used.
            if(cacheConfig==null){
	            CacheConfigDB targetDao = daoSession.getCacheConfigDB();
	            List<CacheConfigInfo> cacheConfigListNew = targetDao._queryConfig_CacheConfig();
	        	synchronized (this) {
		            // On a null or empty result the field stays null, so each later call queries
		            // again until a row exists.
		            if (cacheConfig==null&&cacheConfigListNew!=null&&cacheConfigListNew.size()>0) {
		            	cacheConfig = cacheConfigListNew.get(0);
		            	// Both nested loads require the cache config and each of its entries to
		            	// have a session, or DaoException propagates out of this method.
		            	cacheConfig.getForceRefreshFromDB();
		            	cacheConfig.getNormalFromDB();
		            }
	            }
            }
        return cacheConfig;
    }
    
    /** Key/value map built from the stored URL configs, resolved on first access. */
    public HashMap<String, String> getConfigUrlFromDB() {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            if(configUrl==null){
	            UrlConfigDB targetDao = daoSession.getUrlConfigDB();
	            List<UrlConfigInfo> urlConfigListNew = targetDao._queryConfig_UrlConfig(getId());
	        	synchronized (this) {
		            // A null query result leaves the map null and repeats the query next time; an
		            // empty result caches an empty map and stops further queries.
		            if (configUrl==null&&urlConfigListNew!=null) {
		            	configUrl = new HashMap<String, String>();
		            	for(int i=0; i<urlConfigListNew.size(); i++){
		            		// Duplicate keys overwrite, so with rows (a,x) then (a,y) the map ends
		            		// with a mapped to y.
		            		configUrl.put(urlConfigListNew.get(i).getKey(), urlConfigListNew.get(i).getValue());
		            	}
		            }
	            }
            }
        return configUrl;
    }
	
	public List<ExtensionInfo> getExtensions() {
		return extensions;
	}

	public void setExtensions(List<ExtensionInfo> extensions) {
		this.extensions = extensions;
	}
	
	public CacheConfigInfo getCacheConfig() {
		return cacheConfig;
	}

	/**
	 * Once a config is set here, getCacheConfigFromDB returns it as is, without loading its lists.
	 */
	public void setCacheConfig(CacheConfigInfo cacheConfig) {
		this.cacheConfig = cacheConfig;
	}
	
	public HashMap<String, String> getConfigUrl() {
		return configUrl;
	}

	public void setConfigUrl(HashMap<String, String> configUrl) {
		this.configUrl = configUrl;
	}

	
	public boolean isCacheOn() {
		return cacheOn;
	}

	public void setCacheOn(boolean cacheOn) {
		this.cacheOn = cacheOn;
	}

	public String getCacheWhitelist() {
		return cacheWhitelist;
	}

	public void setCacheWhitelist(String cacheWhitelist) {
		this.cacheWhitelist = cacheWhitelist;
	}

	public String getCacheBlacklist() {
		return cacheBlacklist;
	}

	public void setCacheBlacklist(String cacheBlacklist) {
		this.cacheBlacklist = cacheBlacklist;
	}

	public String getInterceptWhitelist() {
		return interceptWhitelist;
	}

	public void setInterceptWhitelist(String interceptWhitelist) {
		this.interceptWhitelist = interceptWhitelist;
	}

	public String getHomeUrl() {
		return homeUrl;
	}

	public void setHomeUrl(String homeUrl) {
		this.homeUrl = homeUrl;
	}
	
	public String getHeaderBgColor() {
		return headerBgColor;
	}

	public void setHeaderBgColor(String headerBgColor) {
		this.headerBgColor = headerBgColor;
	}

	public String getHeaderTextColor() {
		return headerTextColor;
	}

	public void setHeaderTextColor(String headerTextColor) {
		this.headerTextColor = headerTextColor;
	}

	public String getPullRefreshBgColor() {
		return pullRefreshBgColor;
	}

	public void setPullRefreshBgColor(String pullRefreshBgColor) {
		this.pullRefreshBgColor = pullRefreshBgColor;
	}
}
