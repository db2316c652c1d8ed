package com.company.sdk.util;

import android.text.TextUtils;

import com.raldavik.webviewcachesdk.Globals;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 字符串与链接判断
 */
public class StringUtil {

  /**
   * 带 http/https 协议的地址，或形如 "www.example.com/path" 的域名开头的地址
   */
  private static final Pattern URL_PATTERN = Pattern.compile(
      "^((https?)://)?([\\w-]+\\.)+[a-zA-Z]{2,}(:\\d+)?([/?#]\\S*)?$");

  public static boolean isEmpty(String str) {
    return str == null || str.length() == 0;
  }

  public static boolean isNotEmpty(String str) {
    return !isEmpty(str);
  }

  public static boolean isUrl(String str) {
    if (isEmpty(str)) {
      return false;
    }
    return URL_PATTERN.matcher(str.trim()).matches();
  }

  /**
   * 去掉首尾空白，没有协议时补 "http://"
   */
  public static String formatUrl(String url) {
    if (url == null) {
      return null;
    }
    String result = url.trim();
    String lower = result.toLowerCase(Locale.US);
    if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
      result = "http://" + result;
    }
    return result;
  }

  /**
   * 是否为应用自己的页面：http/https 地址，host 等于配置的网络白名单（Globals.getNetworkWhiteList）
   * 中的某个域名或是其子域名。白名单为空时都不是。
   */
  public static boolean isInnerUrl(String url) {
    if (isEmpty(url)) {
      return false;
    }
    android.net.Uri uri = android.net.Uri.parse(url.trim());
    String scheme = uri.getScheme();
    String host = uri.getHost();
    // A schemeless string such as "example.com/a" parses without a scheme or host, so it is
    // rejected here.
    if (host == null || scheme == null
        || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
      return false;
    }
    List<String> domains = Globals.getNetworkWhiteList();
    if (domains == null) {
      return false;
    }
    host = host.toLowerCase(Locale.US);
    for (String domain : domains) {
      if (TextUtils.isEmpty(domain)) {
        continue;
      }
      String d = domain.trim().toLowerCase(Locale.US);
      // A leading dot is dropped, so ".example.com" also accepts example.com itself.
      if (d.startsWith(".")) {
        d = d.substring(1);
      }
      // The "." before d keeps "badexample.com" from passing for "example.com", while
      // "m.example.com" passes.
      if (host.equals(d) || host.endsWith("." + d)) {
        return true;
      }
    }
    return false;
  }
}
