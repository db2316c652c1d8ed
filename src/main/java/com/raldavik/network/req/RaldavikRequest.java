/*
 * Base Volley request for this package: it sends every success and error to a
 * NetworkResponseListener and keeps the URL, extra headers, form data, priority and an optional
 * file for each request. Both Volley listeners first call NetworkInsideGlobals.responseNumInc and
 * networkFreeJudge and only then hand on to the caller, so the shared counters move once for each
 * finished request whether it worked or failed. Errors are rewrapped as RaldavikNoConnectionError
 * or RaldavikNetworkError, each carrying a status code and the URL. Subclasses supply
 * parseNetworkResponse and use getExtrasInfo to attach timing, status and an MD5 check.
 */
package com.raldavik.network.req;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.raldavik.network.NetworkInsideGlobals;
import com.raldavik.network.modle.ExtrasInfo;
import com.raldavik.network.response.NetworkResponseListener;
import com.raldavik.network.response.RaldavikNetworkError;
import com.raldavik.network.response.RaldavikNoConnectionError;
import com.raldavik.network.toolbox.RaldavikRetryPolicy;
import com.raldavik.network.verify.VerifyUtil;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * an enhancement of {@link Request}
 *
 * @param <T> the data type of last output
 */
public class RaldavikRequest<T> extends Request<T> {
    private Context ctx;

    /**
     * Holds Volley's priority type; setPriority maps this package's own Priority enum onto it.
     */
    private Request.Priority priority = Request.Priority.NORMAL;

    private File file;

    public File getFile() {
        return file;
    }


    /**
     * These headers are merged after the global ones in getHeaders, so they win when a name
     * clashes.
     */
    public void setAdditionalHeaders(Map<String, String> additionalHeaders) {
        this.additionalHeaders = additionalHeaders;
    }

    /**
     * When set, these pairs replace whatever Volley's own getParams would return.
     */
    public void setPostData(Map<String, String> data) {
        this.postData = data;
    }

    /* The main response listener for this request */
    protected final Response.Listener<T> mListener;
    private Map<String, String> additionalHeaders;
    private String mUrl;
    private Map<String, String> postData;
    /**
     * The same listener is also captured by both Volley listeners built in the constructor.
     */
    public NetworkResponseListener<T> networkResponseListener;

    /**
     * The values equal Volley's Request.Method GET and POST, so they can be passed straight to the
     * Volley constructor.
     */
    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    /**
     * Declared in the same order as Volley's priorities, because setPriority converts by ordinal.
     */
    public enum Priority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE;

        Priority() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }
    }

    public RaldavikRequest(Context ctx, int method, final String url, final NetworkResponseListener<T> listener) {
        super(method, url, new Response.ErrorListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The counters are updated before the null check on the listener, so a request
                // with no listener still counts as finished.
                NetworkInsideGlobals.responseNumInc();
                NetworkInsideGlobals.networkFreeJudge();

                if (listener != null) {
                    // A NoConnectionError becomes RaldavikNoConnectionError with status -2, unless
                    // the error carries an HTTP response, in which case that response's status is
                    // used.
                    if (error instanceof NoConnectionError) {
                        RaldavikNoConnectionError err = new RaldavikNoConnectionError();
                        if (error != null) {
                            err.setNetworkTimeMs(error.getNetworkTimeMs());
                        }
                        int statusCode = -2;
                        if (error != null) {
                            NetworkResponse nr = error.networkResponse;
                            if (nr != null) {
                                statusCode = nr.statusCode;
                            }
                        }
                        err.setStatusCode(statusCode);
                        err.setUrl(url);

                        listener.onErrorResponse(err);
                    } else {

                        RaldavikNetworkError err;
                        if (error != null) {
                            err = new RaldavikNetworkError(error);

                            err.setNetworkTimeMs(error.getNetworkTimeMs());
                        } else {
                            err = new RaldavikNetworkError();
                        }
                        // The status starts at -1, becomes 408 for a TimeoutError or -3 for any
                        // other NetworkError, and is replaced by the real HTTP status whenever a
                        // response is attached. For example, a timeout with no response reports
                        // 408.
                        int statusCode = -1;

                        if (error instanceof TimeoutError) {
                            statusCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
                        } else if (error instanceof NetworkError) {
                            statusCode = -3;
                        }
                        if (error != null) {
                            NetworkResponse nr = error.networkResponse;
                            if (nr != null) {
                                statusCode = nr.statusCode;
                            }
                        }

                        err.setStatusCode(statusCode);
                        err.setUrl(url);
                        listener.onErrorResponse(err);
                    }
                }
            }
        });
        networkResponseListener = listener;
        mListener = new Response.Listener<T>() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public void onResponse(T response) {
                NetworkInsideGlobals.responseNumInc();
                NetworkInsideGlobals.networkFreeJudge();
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        };
        this.ctx = ctx;
        this.mUrl = url;
        // Caching is off by default. Retries follow RaldavikRetryPolicy instead of Volley's default
        // policy.
        setShouldCache(false);
        setRetryPolicy(new RaldavikRetryPolicy());
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    @Override
    public Request.Priority getPriority() {
        if (priority == null) priority = Request.Priority.NORMAL;
        return priority;
    }

    public void setPriority(RaldavikRequest.Priority priority) {
        // Conversion is by ordinal: IMMEDIATE, HIGH, NORMAL and LOW map to Volley constants in the
        // same position. A null argument throws NullPointerException at ordinal().
        if (priority.ordinal() == Request.Priority.IMMEDIATE.ordinal()) {
            this.priority = Request.Priority.IMMEDIATE;
        } else if (priority.ordinal() == Request.Priority.HIGH.ordinal()) {
            this.priority = Request.Priority.HIGH;
        } else if (priority.ordinal() == Request.Priority.NORMAL.ordinal()) {
            this.priority = Request.Priority.NORMAL;
        } else if (priority.ordinal() == Request.Priority.LOW.ordinal()) {
            this.priority = Request.Priority.LOW;
        } else {
            this.priority = Request.Priority.NORMAL;
        }
    }

    @Override
    public int getMethod() {
        // Any method code other than GET or POST that was given to the constructor is reported as
        // GET.
        if (super.getMethod() == Method.GET) return Method.GET;
        if (super.getMethod() == Method.POST) return Method.POST;
        return Method.GET;
    }

    public RaldavikRequest(Context ctx, int method, String url, NetworkResponseListener<T> listener, File f) {
        // Delegating first means the listeners, URL, caching and retry policy are set up before
        // the file is stored.
        this(ctx, method, url, listener);
        this.file = f;
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Volley calls this with the parsed result. Going through mListener updates the global
        // counters before the caller's listener runs.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Builds a new map on every call: first the global headers for the current URL from
        // NetworkInsideGlobals, then additionalHeaders, which overwrite any global entry with the
        // same name.
        Map<String, String> map = new HashMap<String, String>();
        Map<String, String> h = NetworkInsideGlobals.getHeaders(getUrl());
        if (h != null) {
            map.putAll(h);
        }

        if (additionalHeaders != null) {
            map.putAll(additionalHeaders);
        }
        return map;
    }


    @Override
    protected Map<String, String> getParams() {
        // With no postData set, this falls back to Volley's getParams. If that throws
        // AuthFailureError, the stack trace is printed and the null postData is returned.
        if (postData == null) {
            try {
                return super.getParams();
            } catch (AuthFailureError e) {
                e.printStackTrace();
            }
        }
        return postData;
    }

    @Override
    public Response<T> parseNetworkResponse(NetworkResponse response) {
        // The subclasses in this package override this to build their own typed response object.
        return null;
    }

    protected ExtrasInfo getExtrasInfo(NetworkResponse response) {
        // Gathers the network time and HTTP status of the response, plus whether VerifyUtil's MD5
        // check passes for this URL, headers and body.
        ExtrasInfo extrasInfo = new ExtrasInfo();
        extrasInfo.setNetworkTimeMs(response.networkTimeMs);
        extrasInfo.setStatusCode(response.statusCode);
        boolean isVerifyPass = VerifyUtil.isMD5VerifyPass(getUrl(), response.headers, response.data);
        extrasInfo.setMD5VerifyPass(isVerifyPass);
        return extrasInfo;
    }
}
