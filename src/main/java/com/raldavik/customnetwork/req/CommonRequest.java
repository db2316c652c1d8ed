/*
 * Sends a request whose reply is JSON and turns that reply into a CommonResponse subtype with
 * fastjson. The body is chosen by content type. For JSON it is the raw string given to the
 * constructor, and for form encoding it is built from the map filled by setParams. setContentType
 * and setParams therefore have to be called before the request is sent. parseNetworkResponse
 * builds the model from the reply. deliverResponse then updates the shared counters in
 * NetworkInsideGlobals and sends the model to onResponse or onErrorResponse according to its
 * status flag.
 */
package com.raldavik.customnetwork.req;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.raldavik.customnetwork.response.CommonError;
import com.raldavik.customnetwork.response.CommonResponse;
import com.raldavik.customnetwork.response.NetworkResponseListenerImpl;
import com.raldavik.network.NetworkInsideGlobals;
import com.raldavik.network.req.RaldavikRequest;
import com.raldavik.network.response.NetworkResponseListener;
import com.raldavik.network.toolbox.RaldavikHttpHeaderParser;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 模版请求类, 封装json解析, 错误处理等.业务层可另写子类去做些特殊的处理.
 *
 */
public class CommonRequest<T extends CommonResponse> extends RaldavikRequest<T> {

    /**
     * Form fields for the x-www-form-urlencoded body. They are filled only through setParams, and
     * getParams hands out this same map.
     */
    private Map<String, String> postData = new HashMap<>();
    /**
     * The caller's own listener, kept so deliverResponse can call it directly. super receives it
     * wrapped in NetworkResponseListenerImpl in the POST constructor and unwrapped in the GET one.
     */
    private NetworkResponseListener<T> listener;
    private final String mBody;
    /**
     * Target class for JSON.parseObject, because the type parameter T cannot be read at runtime.
     */
    private Class<T> mClass ;
    private Context mContext;
    /**
     * Defaults to JSON. getBody matches this field against the two constants with equals, so any
     * other string yields no body.
     */
    private String mContentType = CONTENT_TYPE_JSON;
    private static final String PROTOCOL_CHARSET = "utf-8";
    /**
     * Formats to "application/json; charset=utf-8".
     */
    public static final String CONTENT_TYPE_JSON = String.format("application/json; charset=%s",
            PROTOCOL_CHARSET);
    public static final String CONTENT_TYPE_X_FORM = String.format("application/x-www-form-urlencoded; charset=%s",
            PROTOCOL_CHARSET);

    /**
     * 此构造方式是支持POST方式, 如果要使用此方式最好调用{@link #setParams(Map)}进行
     * --post body写入,如POST的时候不调用会取getBody()里面的数据
     *要使用post的数据如果有,要调用{@link #setParams(Map)}进行post body写入
     * @param url
     * @param body
     * @param method
     * @param clazz
     * @param listener
     */
    public CommonRequest(Context context, int  method, String url, String body, Class<T> clazz, NetworkResponseListener<T> listener) {
        // Wrapping the listener routes whatever super delivers through
        // NetworkResponseListenerImpl, which records delay and failure statistics before or after
        // calling the caller.
        super(context,method, url, new NetworkResponseListenerImpl(context, url, listener));
        this.listener = listener;
        mClass = clazz;
        mBody = body;
        if (Boolean.FALSE){
             System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * 此构造方式是GET方式
     * @param url
     * @param body
     * @param clazz
     * @param listener
     */
    public CommonRequest(Context context,String url, String body, Class<T> clazz, NetworkResponseListener<T> listener) {
        // Unlike the other constructor, this one hands super the caller's listener unwrapped, so
        // super's deliveries skip the statistics wrapper.
        super(context,Method.GET, url, listener);
        this.listener = listener;
        mClass = clazz;
        mBody = body;
        if (Boolean.FALSE){
            System.out.println(AntilazyLoad.class);
        }
    }

    public void setContentType(String contentType){
        mContentType = contentType;
    }
    
    public void setParams(Map<String, String> data){
        // Merges into the existing map, so repeated calls add fields and a repeated key keeps the
        // last value. A null map makes putAll throw NullPointerException.
        postData.putAll(data);
    }
    
    @Override
	protected Map<String, String> getParams() {
		// Returns the live map rather than a copy.
		return postData;
	}

	@Override public String getBodyContentType() {
        return mContentType;
    }

    @Override
    public byte[] getBody() {
        try {
        	byte[] body = null;
        	
        	// The match must be exact. For example, "application/json;charset=utf-8" (no space)
        	// fits neither branch, and the method returns null.
        	if (CONTENT_TYPE_JSON.equals(mContentType)){
        		// A null body string gives a request with no body even when the type is JSON.
        		body = mBody == null ? null : mBody.getBytes(PROTOCOL_CHARSET);
        	}else if (CONTENT_TYPE_X_FORM.equals(mContentType)){
        		// Volley's Request.getBody encodes getParams(), which here is postData, as form
        		// fields.
        		body = super.getBody();
        	}
        	
            return body;
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                    mBody, PROTOCOL_CHARSET);
            return null;
        } catch (AuthFailureError authFailureError) {
        	
        	authFailureError.printStackTrace();
        	return null;
        }
    }


    @Override
    public Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> finalResponse = null;
        try {
            // Decodes the bytes with the charset named in the reply headers rather than always
            // using UTF-8.
            String resp = new String(response.data, RaldavikHttpHeaderParser.parseCharset(response.headers));

            // Returns null for a body such as "null", which is handled by the check below.
            T model = JSON.parseObject(resp, mClass);

            // A null model is reported as a ParseError, so the error listener is called.
            if(model != null) {
                // Copies the reply headers onto the model so callers can read them together with
                // the parsed data.
                model.setHeaders(response.headers);
                // Attaches the cache entry derived from the reply headers.
                finalResponse = Response.success(model, RaldavikHttpHeaderParser.parseCacheHeaders(response));
            } else {
                finalResponse = Response.error(new ParseError(response));
            }
        } catch (Exception e) {
            // Any failure in decoding or parsing becomes a ParseError that carries the exception.
            finalResponse = Response.error(new ParseError(e));
        }

        return finalResponse;
    }

    @Override
    protected void deliverResponse(T response) {
        // The caller's listener is called directly here, so the answer is counted as RaldavikRequest's own
        // listener counts it: else the waiting queues would find the network busy for good.
        NetworkInsideGlobals.responseNumInc();
        NetworkInsideGlobals.networkFreeJudge();
        // With a null model the counters are still updated, but neither listener method is called.
        if (response != null) {
            if (response.isStatus()) {
                listener.onResponse(response);
            }else {
                // A model whose status is false reaches the caller as a CommonError wrapping that
                // model, not through onResponse.
                CommonError error = new CommonError(response);
                listener.onErrorResponse(error);
            }
        }
    }

}
