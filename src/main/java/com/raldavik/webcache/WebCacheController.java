/*
 * Decides whether a URL's response may be cached and serves cached entries. It reads the
 * file-system copy first and falls back to a bundled asset copy, and it rejects entries that are
 * expired or fail an optional per-URL MD5 check. It also works out how long a new entry should
 * live. One WebCacheRuleInfo, passed to setWebCacheRule, supplies the host rule set, the
 * ";"-joined extension list and the MD5 map that the other methods read. Until a rule with caching
 * switched on is set, isNeedCache returns false, so getWebCacheEntry returns null. Storage itself
 * is delegated to the CacheController singleton.
 */
package com.raldavik.webcache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.raldavik.cache.CacheController;
import com.raldavik.cache.base.WCache;
import com.raldavik.cornerstone.utils.UrlHelper;
import com.raldavik.network.util.Md5Util;
import com.raldavik.webcache.model.ExtensionInfo;
import com.raldavik.webcache.model.WebCacheRuleInfo;
import com.raldavik.webcache.toolbox.CustomWebCacheRule;
import com.raldavik.webcache.toolbox.UrlMatchHelper;
import com.raldavik.webcache.toolbox.WebCacheRule;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WebCacheController {
    private Context ctx;

    /**
     * Guarded by locking on the set itself. setWebCacheRule leaves at most one rule in it, so code
     * that adds rules from outside should take the same lock.
     */
    public Set<WebCacheRule> cacheRules = new HashSet<WebCacheRule>();


    private WebCacheRuleInfo webCacheRule;
    /**
     * Extensions joined with ";", such as "js;css", or an empty string when the rule lists none.
     * It stays null until setWebCacheRule runs, and a null list makes isMathSuffix return false.
     */
    private String extensions;

    private static WebCacheController mInstance;

    private WebCacheController (Context context) {
        // Keeps the application context rather than the passed one, so the long-lived singleton
        // does not hold on to an Activity.
        ctx = context.getApplicationContext();
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * Only the first call's context is used; the context passed on later calls is ignored.
     */
    public static synchronized WebCacheController getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new WebCacheController(context);
        }

        return mInstance;
    }

    /**
     * Replacing the rule clears cacheRules first. A null rule empties the set and the extension
     * list, which turns caching off.
     */
    public void setWebCacheRule(WebCacheRuleInfo rule) {
        webCacheRule = rule;

        if (webCacheRule != null) {
            WebCacheRule r = CustomWebCacheRule.createCustomWebCacheRule(webCacheRule.getCacheWhitelist(),webCacheRule.getCacheBlacklist());
            synchronized (cacheRules) {
                cacheRules.clear();
                cacheRules.add(r);
            }
        } else {
            synchronized (cacheRules) {
                cacheRules.clear();
            }
        }

        List<ExtensionInfo> extInfos = null;
        if (rule != null) {
            extInfos = rule.getExtensions();
        }

        StringBuffer sb = new StringBuffer();
        if ( extInfos != null && extInfos.size() > 0 ) {
            for ( int i=0; i<extInfos.size(); i++ ) {
                sb.append(extInfos.get(i).getExtension());
                sb.append(";");
            }
            // Drops the trailing ";". For the extensions "js" and "css" the buffer holds
            // "js;css;", and this cuts it to "js;css".
            extensions = sb.substring(0, sb.toString().length() - 1);
        } else {
            extensions = "";
        }
    }

    public HashMap<String, String> getVerifyMap() {
        if ( webCacheRule == null ) {
            return null;
        }

        return webCacheRule.getVerifyMap();
    }


    /**
     * A file-system copy that fails verification is deleted, and the asset copy is then tried.
     * Returns null when the URL is not cacheable or when no copy passes both the expiry and MD5
     * checks.
     */
    public WCache.Entry getWebCacheEntry(String key) {
        WCache.Entry entry = null;
        if (isNeedCache(key)) {
            entry = CacheController.getInstance(ctx).getFromFileSystem(key);
            if (entry == null) {
                entry = CacheController.getInstance(ctx).getFromAsset(key);
                if (!isVerifyPass(key, entry)) {
                    entry = null;
                }
            } else if (!isVerifyPass(key, entry)) {
                CacheController.getInstance(ctx).remove(key);
                entry = CacheController.getInstance(ctx).getFromAsset(key);
                if (!isVerifyPass(key, entry)) {
                    entry = null;
                }
            }
        }
        return entry;
    }

    /**
     * Passes a ttl of 0. isVerifyPass treats an entry whose ttl is 0 or less as never expiring.
     */
    public void saveWebCacheEntry(String key, byte[] cacheDate, Map<String, String> headers) {
        saveWebCacheEntry(key, cacheDate, headers, 0);
    }

    public void saveWebCacheEntry(String key, byte[] cacheDate, Map<String, String> headers, long ttl) {
        CacheController.getInstance(ctx).saveCacheEntry(key, cacheDate, headers, ttl);
    }

    /**
     * entry.ttl is compared with currentTimeMillis, so it is an absolute expiry time in
     * milliseconds. An entry with a ttl of 0 or less never expires, and a null entry always fails.
     */
    private boolean isVerifyPass(String key, WCache.Entry entry) {
        boolean pass = false;
        if (entry != null && (entry.ttl <= 0 || entry.ttl >= System.currentTimeMillis())) {
            pass = isMD5VerifyPass(key, entry);
            if (!pass) {
                Log.d("MD5校验不通过","url="+key);
            }
        }
        return pass;
    }

    /**
     * Passes when no MD5 map is configured or the map has no value for the URL. Otherwise the MD5
     * of the entry data must equal the listed value, ignoring case. The key is turned into a URL
     * through CacheController.getUrl before the lookup.
     */
    private boolean isMD5VerifyPass(String key, WCache.Entry entry) {
        boolean pass = false;
        if (entry == null) {
            pass = false;
        } else if (webCacheRule == null || webCacheRule.getVerifyMap() == null) {
            pass = true;
        } else {
            String url = CacheController.getInstance(ctx).getUrl(key);
            String cacheMd5 = webCacheRule.getVerifyMap().get(url);
            if (TextUtils.isEmpty(cacheMd5)) {
                pass = true;
            } else {
                String md5 = Md5Util.stringMD5(entry.data);
                if (TextUtils.isEmpty(md5)) {
                    pass = false;
                } else {
                    if (md5.equalsIgnoreCase(cacheMd5)) {
                        pass = true;
                    } else {
                        pass = false;
                    }
                }
            }
        }
        return pass;
    }

    public long getCacheValidPeriod(String url) {
        // The default is 30 days: 30*24*3600*1000 = 2,592,000,000 ms. The long literal keeps the
        // product from overflowing int, whose maximum is about 2.147e9.
        long ttl = 30l * 24 * 3600 * 1000;
        // A native_cache query value overrides the default. For example, "?native_cache=60000"
        // gives 60000, while an empty or non-numeric value keeps the 30-day default.
        if (UrlHelper.isMatchQuery(url, WebCacheGlobals.SINGLE_URL_CACHE_MARK)) {
            String validPeriod = UrlHelper.getQueryValue(url,
                    WebCacheGlobals.SINGLE_URL_CACHE_MARK);
            if (validPeriod != null && !validPeriod.equals("")) {
                try {
                    ttl = Long.parseLong(validPeriod);
                } catch (NumberFormatException e) {
                }
            }
            return ttl;
        } else {
            String suffix = UrlHelper.getSuffix(url);
            List<ExtensionInfo> extInfos = null;
            if ( webCacheRule != null ) {
                if ( webCacheRule.getExtensions() != null ) {
                    extInfos = webCacheRule.getExtensions();
                }
            }

            if ( extInfos == null ) {
                return ttl;
            }

            // The first extension entry equal to the URL suffix wins. A suffix with no matching
            // entry keeps the 30-day default.
            for (int i = 0; i < extInfos.size(); i++) {
                ExtensionInfo extInfo = extInfos.get(i);
                if (extInfo.getExtension().equals(suffix)) {
                    ttl = extInfo.getValidPeriod();
                    break;
                }
            }
        }

        return ttl;
    }

    /**
     * True only when a rule is set with caching on, the URL's suffix is listed or the URL has an
     * MD5 entry, and some rule in cacheRules accepts the host. If the URL cannot be parsed, the
     * whole string is used as the host.
     */
    public boolean isNeedCache(String url) {
        boolean isCache = false;
        if (webCacheRule != null && webCacheRule.isCacheOn()) {
            String mHost;
            try {
                URL pageURL = new URL(url);
                mHost = pageURL.getHost();
            } catch (MalformedURLException e) {
                mHost = url;
            }
            // A URL with an MD5 entry is cacheable even when its extension is not listed.
            if (UrlMatchHelper.isMathSuffix(extensions, url) || isMatchConfig(url)) {
                synchronized (cacheRules) {
                    for (WebCacheRule cacheRule : cacheRules) {
                        if (UrlMatchHelper.isMatchHost(mHost, url, cacheRule)) {
                            isCache = true;
                            break;
                        }
                    }
                }
            }
        }
        return isCache;
    }

    /**
     * True only when the verify map holds a non-empty MD5 for the URL after mapping it through
     * CacheController.getUrl.
     */
    private boolean isMatchConfig(String url) {
        boolean isCache = false;
        HashMap<String, String> verifyMap = getVerifyMap();
        if (verifyMap == null) {
            return false;
        }
        String path = CacheController.getInstance(ctx).getUrl(url);
        String md5 = verifyMap.get(path);
        if (!TextUtils.isEmpty(md5)) {
            isCache = true;
        }
        return isCache;
    }

    public void remove(String key) {
        CacheController.getInstance(ctx).remove(key);
    }

}
