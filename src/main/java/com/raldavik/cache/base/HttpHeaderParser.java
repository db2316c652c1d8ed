/*
 * Turns a response's header map and body into a WCache.Entry. getHeader finds each header,
 * parseDateAsEpoch reads the date headers, and parseCacheHeaders works out the expiry time, stored
 * in ttl, from Cache-Control or else from Expires. parseCharset reads the charset from
 * Content-Type on its own. All methods are static and share no state.
 */
package com.raldavik.cache.base;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Builds cache entries from HTTP response headers. Header names are matched ignoring case.
 */
public class HttpHeaderParser {

    /**
     * Parsed with Locale.US for the English day and month names, and in GMT.
     */
    private static final String RFC1123_FORMAT = "EEE, dd MMM yyyy HH:mm:ss zzz";

    private static String getHeader(Map<String, String> headers, String name) {
        if (headers == null) {
            return null;
        }
        // An exact match avoids the scan below.
        String value = headers.get(name);
        if (value != null) {
            return value;
        }
        // When several keys differ only in case, the first in the map's iteration order wins.
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getKey() != null && header.getKey().equalsIgnoreCase(name)) {
                return header.getValue();
            }
        }
        return null;
    }

    /**
     * Milliseconds of an RFC 1123 date, or 0 when it is missing or cannot be parsed.
     */
    private static long parseDateAsEpoch(String dateStr) {
        if (dateStr == null) {
            return 0;
        }
        // A new format on every call, because SimpleDateFormat keeps parse state and is not
        // thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(RFC1123_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(dateStr).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Never returns null. The ttl is now plus Cache-Control max-age, or the Expires date less the
     * server Date when there is no Cache-Control; no-cache, no-store or no usable header leave it
     * at 0.
     */
    public static WCache.Entry parseCacheHeaders(Map<String, String> headers, byte[] data) {
        long now = System.currentTimeMillis();

        // A missing or bad Date gives 0, which turns off the Expires path below.
        long serverDate = parseDateAsEpoch(getHeader(headers, "Date"));
        long lastModified = parseDateAsEpoch(getHeader(headers, "Last-Modified"));
        long serverExpires = parseDateAsEpoch(getHeader(headers, "Expires"));
        String serverEtag = getHeader(headers, "ETag");

        long maxAge = 0;
        boolean hasCacheControl = false;
        boolean noCache = false;

        String cacheControl = getHeader(headers, "Cache-Control");
        if (cacheControl != null) {
            hasCacheControl = true;
            // Example: "public, max-age=600" splits into "public" and "max-age=600", so maxAge is
            // 600.
            String[] tokens = cacheControl.split(",");
            for (String rawToken : tokens) {
                String token = rawToken.trim();
                // Only exact tokens match, so a directive with a value, such as
                // no-cache="Set-Cookie", is not treated as no-cache.
                if (token.equals("no-cache") || token.equals("no-store")) {
                    noCache = true;
                } else if (token.startsWith("max-age=")) {
                    try {
                        // A negative value parses but fails the maxAge > 0 test below, so ttl
                        // stays 0.
                        maxAge = Long.parseLong(token.substring("max-age=".length()));
                    } catch (NumberFormatException e) {
                        // ignored, stays 0
                    }
                }
            }
        }

        long ttl = 0;
        if (!noCache) {
            // Any Cache-Control header wins, so Expires is ignored even when max-age is absent.
            if (hasCacheControl) {
                if (maxAge > 0) {
                    // max-age=600 gives now + 600000.
                    ttl = now + maxAge * 1000;
                }
            } else if (serverDate > 0 && serverExpires >= serverDate) {
                ttl = now + (serverExpires - serverDate);
            }
        }

        WCache.Entry entry = new WCache.Entry();
        entry.data = data;
        entry.etag = serverEtag;
        entry.ttl = ttl;
        entry.serverDate = serverDate;
        entry.lastModified = lastModified;
        // An empty map stands in for null, so responseHeaders is never null.
        entry.responseHeaders = headers == null ? Collections.<String, String>emptyMap() : headers;
        return entry;
    }

    /**
     * The charset named in Content-Type, e.g. "gbk" for "text/html; charset=gbk", else
     * defaultCharset.
     */
    public static String parseCharset(Map<String, String> headers, String defaultCharset) {
        String contentType = getHeader(headers, "Content-Type");
        if (contentType != null) {
            String[] params = contentType.split(";");
            // Starts at 1 because the first segment is the media type.
            for (int i = 1; i < params.length; i++) {
                String[] pair = params[i].trim().split("=");
                // Only a parameter with exactly one '=' is read.
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                    String charset = pair[1].trim();
                    // Surrounding quotes are stripped: charset="utf-8" gives utf-8. The length
                    // check keeps a lone quote mark as it is.
                    if (charset.startsWith("\"") && charset.endsWith("\"") && charset.length() > 1) {
                        charset = charset.substring(1, charset.length() - 1);
                    }
                    // The first charset parameter is the one returned.
                    return charset;
                }
            }
        }
        return defaultCharset;
    }
}
