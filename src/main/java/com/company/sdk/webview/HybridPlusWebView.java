/*
 * WebView subclass of HybridWebView that also declares WebListener and Handler.Callback and holds
 * error codes and string keys for content type, charset and HTTPS checks. Its constructors only
 * forward to the matching HybridWebView constructors, and its WebListener callback does nothing.
 */
package com.company.sdk.webview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.company.sdk.webview.connect.WebListener;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.Map;

/**
 * 核心功能的扩充。
 */
public class HybridPlusWebView extends HybridWebView implements WebListener, Handler.Callback{

  private static final String TAG = "HybridPlusWebView";
  public HybridPlusWebView(Context ctx) {
    super(ctx);
    if (Boolean.FALSE) {
      System.out.println(AntilazyLoad.class);
    }
  }
  
  public HybridPlusWebView(Context ctx, AttributeSet attrs){
    super(ctx, attrs);
    if (Boolean.FALSE) {
      System.out.println(AntilazyLoad.class);
    }
  }
  
  public HybridPlusWebView(Context ctx, AttributeSet attrs, int defStyle){
    super(ctx, attrs, defStyle);
    if (Boolean.FALSE) {
      System.out.println(AntilazyLoad.class);
    }
  }
  
  /**
   * Negative codes, named for an unsupported MIME type and for invalid or expired HTTPS
   * certificates.
   */
  public final static int UNSUPPORTED_MIMETYPE = -400;
  public final static int HTTPS_CERT_INVILD = -601;
  public final static int HTTPS_CERT_EXPIRED = -602;
  
  
  /**
   * Fixed key names for HTTPS verification errors, charset, HTML content and MIME types.
   */
  public final static String HTTPSVERIFYERROR = "httpsverifyerror";
  public final static String CHARSET = "charset";
  public final static String HTML_CONTENT = "html_content";
  public final static String MIMETYPE = "mimetype";
  public final static String WEBVIEW_MIMETYPE = "webview_mimetype";
  
  
  /**
   * Private and final, fixed at 200.
   */
  private final int HTML_FINSH = 200;

  /**
   * Takes response bytes, headers and an error number, but the empty body ignores all of them.
   */
  @Override
  public void callback(byte[] data, Map<String, String> header, int errno) {
    
  }

}
