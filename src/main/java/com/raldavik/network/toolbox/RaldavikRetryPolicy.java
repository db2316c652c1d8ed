package com.raldavik.network.toolbox;

import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

/**
 * 请求重试策略
 */
public class RaldavikRetryPolicy implements RetryPolicy {

    /** The current timeout in milliseconds. */
    private int mCurrentTimeoutMs;

    /** The current retry count. */
    private int mCurrentRetryCount;

    /** The maximum number of attempts. */
    private final int mMaxNumRetries;

    /**
     * The backoff multiplier for the policy. Backoff检测乘数
     */
    private final float mBackoffMultiplier;

    /** The default socket timeout in milliseconds 默认超时时间. */
    public static final int DEFAULT_TIMEOUT_MS = 30*1000;

    /** The default number of retries 默认重试次数. */
    public static final int DEFAULT_MAX_RETRIES = 0;

    /** The default backoff multiplier 默认的Backoff检测乘数 */
    public static final float DEFAULT_BACKOFF_MULT = 1f;

    public RaldavikRetryPolicy(){
        // The defaults allow no retry: the first failure throws after a single 30 s attempt.
        this(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
    }

    /**
     * A backoffMultiplier of 0 keeps the timeout fixed across retries.
     */
    public RaldavikRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier){
        mCurrentTimeoutMs = initialTimeoutMs;
        mMaxNumRetries = maxNumRetries;
        mBackoffMultiplier = backoffMultiplier;
    }

    public RaldavikRetryPolicy(int initialTimeoutMs){
        this(initialTimeoutMs, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
    }

    @Override
    public int getCurrentTimeout() {
        return mCurrentTimeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        return mCurrentRetryCount;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        mCurrentRetryCount++;
        // The timeout grows by the multiplier on each retry; with 1f, 30000 becomes 60000, then
        // 120000. The float product is truncated to int.
        mCurrentTimeoutMs += (mCurrentTimeoutMs * mBackoffMultiplier);
        if (!hasAttemptRemaining()) {
            throw error;
        }
    }

    /**
     * Returns true if this policy has attempts remaining, false otherwise.
     * 是否有剩余的重试次数
     */
    protected boolean hasAttemptRemaining() {
        // Permits exactly maxNumRetries retries; with 2, the third call to retry throws.
        return mCurrentRetryCount <= mMaxNumRetries;
    }
}
