/*
 * Static helpers that convert between JSON text and Java objects through fastjson, plus an escaper
 * for putting text inside single-quoted JavaScript strings. No method uses instance state.
 */
package com.company.sdk.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.HashMap;
import java.util.Map;

/**
 * JsonMapper封装了默认的JsonToPojo（POJO实体包括List、Array、Map）功能, 使用fastjson实现.
 */
public class JsonMapper {

  public JsonMapper() {
    if (Boolean.FALSE) {
      System.out.println(AntilazyLoad.class);
    }
  }

  /**
   * json转成map
   * 
   * @throws JSONException
   */
  public static Map json2map(String strResult) throws JSONException {
    // Parses into a plain HashMap, and a JSONException from fastjson reaches the caller on
    // malformed input.
    return JSON.parseObject(strResult, HashMap.class);
  }

  /**
   * POJO转成Json.
   */
  public static String pojo2json(Object target) {
    return JSON.toJSONString(target);
  }

  /**
   * Json转成POJO.
   */
  public static <T> T json2pojo(String json, Class<T> clazz) {
    return JSON.parseObject(json, clazz);
  }

  /**
   * Escapes text for a single-quoted JavaScript string (no quotes added); null gives "".
   */
  public static String quote(String text) {
    if (text == null) {
      return "";
    }
    // The 16 extra characters leave room for a few escapes before the builder has to grow.
    StringBuilder out = new StringBuilder(text.length() + 16);
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        // The backslash is escaped first among the cases so existing backslashes survive; for
        // example, a'b\n becomes a\'b\\n.
        case '\\': out.append("\\\\"); break;
        case '\'': out.append("\\'"); break;
        case '"': out.append("\\\""); break;
        case '\n': out.append("\\n"); break;
        case '\r': out.append("\\r"); break;
        default: out.append(c);
      }
    }
    return out.toString();
  }
}
