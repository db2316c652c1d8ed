/*
 * Wraps URLDecoder and URLEncoder with UTF-8 and passes null through. When an input cannot be
 * converted, it is returned unchanged. getEncodedCh percent-encodes only spaces and non-ASCII
 * characters, so a whole URL stays usable.
 */
package com.company.sdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL 编解码（UTF-8）
 */
public class URLUtil {

  private static final String CHARSET = "UTF-8";

  /**
   * 解码，null 返回 null，无法解码时原样返回
   */
  public static String decodeUrl(String url) {
    if (url == null) {
      return null;
    }
    try {
      // URLDecoder also turns '+' into a space. A broken escape such as "%G1" throws
      // IllegalArgumentException, which is caught below.
      return URLDecoder.decode(url, CHARSET);
    } catch (UnsupportedEncodingException e) {
      return url;
    } catch (IllegalArgumentException e) {
      return url;
    }
  }

  /**
   * 整体编码（用作参数值），null 返回 null
   */
  public static String encodeUrl(String url) {
    if (url == null) {
      return null;
    }
    try {
      // '/', ':', '?' and '&' are escaped too, and a space becomes '+', so the result only fits as
      // a parameter value.
      return URLEncoder.encode(url, CHARSET);
    } catch (UnsupportedEncodingException e) {
      return url;
    }
  }

  /**
   * 只把非 ASCII 字符（如中文）和空格按 UTF-8 百分号编码，URL 的结构字符保持不变，
   * 例如 "http://a.b/搜索?q=中 文" 变为 "http://a.b/%E6%90%9C%E7%B4%A2?q=%E4%B8%AD%20%E6%96%87"
   */
  public static String getEncodedCh(String url) {
    if (url == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < url.length(); i++) {
      char c = url.charAt(i);
      if (c == ' ') {
        sb.append("%20");
      } else if (c < 0x80) {
        sb.append(c);
      } else {
        int end = i + 1;
        // A surrogate pair is encoded as one code point, so an emoji yields its four UTF-8 bytes
        // rather than two separate halves.
        if (Character.isHighSurrogate(c) && end < url.length()
            && Character.isLowSurrogate(url.charAt(end))) {
          end++;
        }
        try {
          byte[] bytes = url.substring(i, end).getBytes(CHARSET);
          for (byte b : bytes) {
            // Masking with 0xff makes a negative byte print as two hex digits, for example -26
            // becomes "E6".
            sb.append('%').append(String.format("%02X", b & 0xff));
          }
        } catch (UnsupportedEncodingException e) {
          sb.append(url, i, end);
        }
        // The loop's i++ then moves past the last char just encoded.
        i = end - 1;
      }
    }
    return sb.toString();
  }
}
