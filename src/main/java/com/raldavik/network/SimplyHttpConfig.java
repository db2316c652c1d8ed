/*
 * Holds the HTTP client settings produced by the nested Builder: timeouts in milliseconds, retry
 * count, user agent, global headers and parameters, mock mode, a DBCookieStore wrapped in a
 * CookieManager that accepts all cookies, a cache module and the NetworkExecutor. The constructor
 * copies the builder's values first, then sets up cookies and the cache. Only after that does it
 * create an OkHttp executor from the config itself, when the builder supplied none. The header
 * intercept is attached to whichever executor ends up in use.
 */
package com.raldavik.network;

import android.content.Context;

import com.raldavik.network.cookie.DBCookieStore;
import com.raldavik.network.impl.okhttp.OkHttpExecutor;
import com.raldavik.network.tools.LinkedMultiValueMap;
import com.raldavik.network.tools.MultiValueMap;
import com.raldavik.runtime.ICache;
import com.raldavik.runtime.ModuleManager;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.util.concurrent.TimeUnit;

public class SimplyHttpConfig {

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private Context mContext;

    /**
     * 连接超时 单位毫秒
     */
    private int mConnectTimeout;
    /**
     * 读取超时 单位毫秒
     */
    private int mReadTimeout;
    /**
     * 写入间隔超时 单位毫秒
     */
    private int mWriteTimeout;
    /**
     * 当连接失败后重连次数
     */
    private int mRetryCount;
    private String mUserAgent;
    /**
     * 全局HTTP头信息
     */
    private MultiValueMap<String, String> mHeaders;
    /**
     * 全局HTTP参数信息
     */
    private MultiValueMap<String, String> mParams;
    /**
     * Taken from the builder, or created in the constructor when the builder had none.
     */
    private NetworkExecutor mNetworkExecutor;
    private ICache mCache;
    private CookieStore mCookieStore;
    private CookieManager mCookieManager;
    private boolean mMockModel;

    private SimplyHttpConfig(Builder builder) {
        this.mContext = builder.mContext;
        this.mConnectTimeout = builder.mConnectTimeout;
        this.mReadTimeout = builder.mReadTimeout;
        this.mWriteTimeout = builder.mWriteTimeout;
        this.mRetryCount = builder.mRetryCount;
        // The map objects are shared with the builder, not copied, so calling addHeader or
        // addParam on the same builder after build still changes what getHeaders and getParams
        // return.
        this.mHeaders = builder.mHeaders;
        this.mParams = builder.mParams;
        this.mUserAgent = builder.mUserAgent;
        this.mMockModel = builder.mMockModel;
        if (mCookieStore == null) {
            mCookieStore = new DBCookieStore(mContext);
        }
        // The cookie manager is already set before the executor is created below, so it is
        // available through getCookieManager if the executor reads it.
        mCookieManager = new CookieManager(mCookieStore, CookiePolicy.ACCEPT_ALL);

        // initialize must run before getModule. The context used is the application context that
        // the Builder kept.
        ModuleManager.initialize(mContext);
        mCache = ModuleManager.getModule(ICache.class);

        mNetworkExecutor = builder.mNetworkExecutor;
        if (mNetworkExecutor == null) {
            // createNetworkExecutor receives this config while the constructor is still running.
            // Every field assigned above already holds its built value, but mNetworkExecutor is
            // still null at that point.
            mNetworkExecutor = OkHttpExecutor.createNetworkExecutor(this);
        }
        // Runs on both paths, so an intercept set on the builder also applies to a caller-supplied
        // executor. When none was set, null is passed.
        mNetworkExecutor.setHeaderIntercept(builder.mHeaderIntercept);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Setters after build only change this object; the executor created in the constructor is not
     * recreated when fields change.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    public int getConnectTimeout() {
        return mConnectTimeout;
    }

    public int getWriteTimeout() {
        return mWriteTimeout;
    }

    public void setWriteTimeout(int mWriteTimeout) {
        this.mWriteTimeout = mWriteTimeout;
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public void setUserAgent(String userAgent) {
        this.mUserAgent = userAgent;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.mConnectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return mReadTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.mReadTimeout = readTimeout;
    }

    public boolean isMockModel() {
        return mMockModel;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public void setRetryCount(int retryCount) {
        this.mRetryCount = retryCount;
    }

    public MultiValueMap<String, String> getHeaders() {
        return mHeaders;
    }

    public void setHeaders(MultiValueMap<String, String> headers) {
        this.mHeaders = headers;
    }

    public MultiValueMap<String, String> getParams() {
        return mParams;
    }

    public void setParams(MultiValueMap<String, String> params) {
        this.mParams = params;
    }

    public NetworkExecutor getNetworkExecutor() {
        return mNetworkExecutor;
    }

    public void setNetworkExecutor(NetworkExecutor networkExecutor) {
        this.mNetworkExecutor = networkExecutor;
    }

    public ICache getCache() {
        return mCache;
    }

    public CookieManager getCookieManager() {
        return mCookieManager;
    }

    public static class Builder {
        private Context mContext;
        /**
         * 连接超时 单位毫秒
         */
        private int mConnectTimeout = 10 * 1000;
        /**
         * 读取超时 单位毫秒
         */
        private int mReadTimeout = 10 * 1000;
        /**
         * 写入间隔超时 单位毫秒
         */
        private int mWriteTimeout = 10 * 1000;
        /**
         * 当连接失败后重连次数
         */
        private int mRetryCount = 0;
        private String mUserAgent = "";
        /**
         * 全局HTTP头信息
         */
        private MultiValueMap<String, String> mHeaders = new LinkedMultiValueMap<String, String>();
        /**
         * 全局HTTP参数信息
         */
        private MultiValueMap<String, String> mParams = new LinkedMultiValueMap<String, String>();
        private NetworkExecutor mNetworkExecutor;
        private HeaderIntercept mHeaderIntercept;
        private boolean mMockModel = false;

        public Builder(Context context) {
            // Only the application context is kept, so a config built from an Activity does not
            // hold on to that Activity.
            mContext = context.getApplicationContext();
        }

        public Builder headerIntercept(HeaderIntercept headerIntercept) {
            this.mHeaderIntercept = headerIntercept;
            return this;
        }

        /**
         * Mock mode can only be switched on; no builder call turns it back off.
         */
        public Builder mockModel() {
            this.mMockModel = true;
            return this;
        }

        public Builder connectionTimeout(int timeout, TimeUnit unit) {
            mConnectTimeout = checkDuration("timeout", timeout, unit);
            return this;
        }

        public Builder readTimeout(int timeout, TimeUnit unit) {
            mReadTimeout = checkDuration("timeout", timeout, unit);
            return this;
        }

        public Builder writeTimeout(int timeout, TimeUnit unit) {
            mWriteTimeout = checkDuration("timeout", timeout, unit);
            return this;
        }

        public Builder retry(int retryCount) {
            // Stored without a range check, so any int, negative included, is kept as given.
            mRetryCount = retryCount;
            return this;
        }

        public Builder addHeader(String name, String value) {
            mHeaders.add(name, value);
            return this;
        }

        public Builder addParam(String name, String value) {
            mParams.add(name, value);
            return this;
        }

        public Builder userAgent(String userAgent) {
            mUserAgent = userAgent;
            return this;
        }

        public Builder networkExecutor(NetworkExecutor networkExecutor) {
            mNetworkExecutor = networkExecutor;
            return this;
        }

        /**
         * Each build creates a new config and cookie manager, and a new executor when none was
         * set, but reuses this builder's header and parameter maps.
         */
        public SimplyHttpConfig build() {
            return new SimplyHttpConfig(this);
        }

        public Context getContext() {
            return mContext;
        }

        public int getConnectTimeout() {
            return mConnectTimeout;
        }

        /**
         * Converts to milliseconds and rejects bad input. A negative duration throws
         * IllegalArgumentException, a null unit throws NullPointerException, more than
         * Integer.MAX_VALUE ms is "too large", and a positive value that rounds down to 0 ms is
         * "too small". So 30 SECONDS returns 30000, 500 MICROSECONDS throws, and 0 in any unit
         * returns 0.
         */
        private static int checkDuration(String name, long duration, TimeUnit unit) {
            if (duration < 0) throw new IllegalArgumentException(name + " < 0");
            if (unit == null) throw new NullPointerException("unit == null");
            long millis = unit.toMillis(duration);
            if (millis > Integer.MAX_VALUE) {
                throw new IllegalArgumentException(name + " too large.");
            }
            if (millis == 0 && duration > 0) {
                throw new IllegalArgumentException(name + " too small.");
            }
            return (int) millis;
        }

        public int getWriteTimeout() {
            return mWriteTimeout;
        }

        public int getReadTimeout() {
            return mReadTimeout;
        }

        public int getRetryCount() {
            return mRetryCount;
        }

        public MultiValueMap<String, String> getHeaders() {
            return mHeaders;
        }

        public MultiValueMap<String, String> getParams() {
            return mParams;
        }

        public NetworkExecutor getNetworkExecutor() {
            return mNetworkExecutor;
        }
    }
}
