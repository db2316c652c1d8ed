/*
 * Sends GET and form POST requests through one shared OkHttp client and delivers results to a
 * UICallback on the main thread. Each request takes its headers from an optional
 * LoginHeaderListener and its Cookie header from the cookie list kept here, which each response's
 * Set-Cookie headers update. The callback sees onStart, then onSuccess, onError or onFailure, then
 * onFinish. A 2xx body is parsed into the callback's type; a non-2xx answer or a null or failed
 * parse goes to onError.
 */
package com.raldavik.login.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The login SDK's HTTP client. Every request carries the app's headers (LoginHeaderListener) and
 * the session cookies the SDK holds; cookies the server sets are kept as "name=value" texts.
 */
public class HttpHelper {

  /**
   * Supplies the app's request headers for a URL (user agent, device, signature).
   */
  public interface LoginHeaderListener {

    Map<String, String> getLoginHeader(String url);
  }

  /**
   * Created lazily by getInstance and shared by all callers; the Context argument plays no part in
   * building it.
   */
  private static HttpHelper instance;

  private final OkHttpClient client;
  private final Handler mainHandler;
  /**
   * Guarded by this object's lock: every method that reads or changes it is synchronized, except
   * putCookie, which is called only from synchronized methods.
   */
  private final List<String> cookies = new ArrayList<String>();
  private LoginHeaderListener headerListener;

  /**
   * synchronized so two first calls cannot create two clients.
   */
  public static synchronized HttpHelper getInstance(Context context) {
    if (instance == null) {
      instance = new HttpHelper();
    }
    return instance;
  }

  private HttpHelper() {
    // Connecting and reading each wait up to 15 seconds before the call fails into onFailure.
    client = new OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build();
    // OkHttp answers on its worker threads; this Handler moves each result callback onto the main
    // thread.
    mainHandler = new Handler(Looper.getMainLooper());
  }

  public void setHeaderListener(LoginHeaderListener headerListener) {
    this.headerListener = headerListener;
  }

  public synchronized List<String> getCookies() {
    // Returns a copy, so callers and send can iterate it while responses change the held list.
    return new ArrayList<String>(cookies);
  }

  /**
   * Replaces the held cookies. Each entry is a "name=value" text.
   */
  public synchronized void setCookies(List<String> list) {
    // The list is cleared even for null, so setCookies(null) acts like clearCookies.
    cookies.clear();
    if (list != null) {
      for (String cookie : list) {
        putCookie(cookie);
      }
    }
  }

  public synchronized void clearCookies() {
    cookies.clear();
  }

  public <T> void doGet(String url, RequestParams params, UICallback<T> callback) {
    if (params != null && !params.isEmpty()) {
      // Example: a url already holding '?' gets '&' before the query string; one without gets '?'.
      url = url + (url.contains("?") ? "&" : "?") + params.toQueryString();
    }
    Request.Builder builder = new Request.Builder().url(url).get();
    send(url, builder, callback);
  }

  /**
   * Posts the parameters form-encoded.
   */
  public <T> void doPost(String url, RequestParams params, UICallback<T> callback) {
    Request.Builder builder = new Request.Builder().url(url)
        .post((params == null ? new RequestParams() : params).toFormBody());
    send(url, builder, callback);
  }

  private <T> void send(String url, Request.Builder builder, final UICallback<T> callback) {
    String cookieHeader = null;
    if (headerListener != null) {
      Map<String, String> headers = headerListener.getLoginHeader(url);
      if (headers != null) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
          // Entries with a null name or value are skipped.
          if (entry.getKey() == null || entry.getValue() == null) {
            continue;
          }
          if ("Cookie".equalsIgnoreCase(entry.getKey())) {
            // The app's Cookie entry is not set as a header here; it is kept aside so the held
            // cookies can replace it below.
            cookieHeader = entry.getValue();
            continue;
          }
          try {
            builder.header(entry.getKey(), entry.getValue());
          } catch (IllegalArgumentException e) {
            // okhttp takes only printable ASCII in header values; such a header is left out.
            e.printStackTrace();
          }
        }
      }
    }
    // The SDK's own session cookies win over the app's stored cookie text.
    List<String> held = getCookies();
    if (!held.isEmpty()) {
      // Any held cookie drops the app's Cookie text entirely instead of merging. Example: held a=1
      // and b=2 give the header "a=1; b=2".
      cookieHeader = TextUtils.join("; ", held);
    }
    if (!TextUtils.isEmpty(cookieHeader)) {
      builder.header("Cookie", cookieHeader);
    }

    // onStart runs on the calling thread before the call is queued; the later callbacks run on the
    // main thread.
    callback.onStart();
    client.newCall(builder.build()).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            callback.onFailure();
            callback.onFinish();
          }
        });
      }

      @Override
      public void onResponse(Call call, final Response response) throws IOException {
        // Cookies are saved before the status is checked, so an error answer also updates the
        // session.
        saveCookies(response.headers("Set-Cookie"));
        String body;
        try {
          // The body is read fully here, before close; the main-thread runnable only uses the
          // status and headers.
          body = response.body() == null ? "" : response.body().string();
        } catch (IOException e) {
          response.close();
          // A failed body read is reported through the same path as a failed call.
          onFailure(call, e);
          return;
        }
        response.close();
        T result = null;
        boolean parsed = false;
        if (response.isSuccessful()) {
          try {
            result = parse(body, callback);
            // A null parse result counts as a failure, so onError gets the response even with a
            // 2xx status.
            parsed = result != null;
          } catch (RuntimeException e) {
            e.printStackTrace();
          }
        }
        final T res = result;
        final boolean ok = parsed;
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            try {
              if (ok) {
                callback.onSuccess(res, response.headers());
              } else {
                callback.onError(response, response.code());
              }
            } catch (IOException e) {
              e.printStackTrace();
            } finally {
              // onFinish runs whatever the success or error callback did.
              callback.onFinish();
            }
          }
        });
      }
    });
  }

  @SuppressWarnings("unchecked")
  private static <T> T parse(String body, UICallback<T> callback) {
    // String callbacks get the raw body; every other type goes through fastjson.
    if (callback.type == String.class) {
      return (T) body;
    }
    return JSON.parseObject(body, callback.type);
  }

  private synchronized void saveCookies(List<String> setCookies) {
    for (String setCookie : setCookies) {
      int end = setCookie.indexOf(';');
      // Only the part before the first ';' is kept, dropping attributes. Example: "sid=7; Path=/"
      // is stored as "sid=7".
      putCookie(end < 0 ? setCookie : setCookie.substring(0, end));
    }
  }

  /**
   * Keeps one cookie per name; a cookie with an empty value removes that name.
   */
  private void putCookie(String cookie) {
    if (cookie == null) {
      return;
    }
    cookie = cookie.trim();
    int eq = cookie.indexOf('=');
    // Texts without '=' or starting with it are ignored.
    if (eq <= 0) {
      return;
    }
    // The name keeps its '=', so "sid=" does not match a cookie named "sidx".
    String name = cookie.substring(0, eq + 1);
    Iterator<String> iterator = cookies.iterator();
    while (iterator.hasNext()) {
      if (iterator.next().startsWith(name)) {
        iterator.remove();
      }
    }
    // Example: "sid=" removes sid and adds nothing; "sid=7" replaces any old sid.
    if (eq < cookie.length() - 1) {
      cookies.add(cookie);
    }
  }
}
