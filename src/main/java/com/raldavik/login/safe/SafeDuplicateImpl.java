/*
 * Computes an MD5 hex signature for a query string. data is split into key=value pairs; malformed
 * pairs and any existing "sn" are dropped, and "ak" (the URL-encoded key) is added unless data
 * already contains that text. The keys are sorted case-insensitively and joined as k=v with "&",
 * md5Key is appended with no separator, and the whole is hashed. The method is synchronized on the
 * class.
 */
package com.raldavik.login.safe;

import com.raldavik.cache.base.DigestUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class SafeDuplicateImpl {

    public static synchronized String getParamSN(String data, String key, String md5Key) {

        // A missing key or md5Key yields "" instead of a signature.
        if (md5Key == null)
            return "";
        if (key == null)
            return "";

        String[] paramterList = null;

        if (data != null)
            paramterList = data.split("&");

        String signResult = "";

        if (paramterList != null) {

            if (paramterList.length > 0) {

                List<String> signKey = new ArrayList<String>();
                // The test looks for the substring "ak" anywhere in data, so a key or value that
                // merely contains those letters also stops ak from being added.
                if (!data.contains("ak"))
                    signKey.add("ak");

                HashMap<String, String> signmap = new HashMap<String, String>();
                if (!data.contains("ak")) {
                    try {
                        signmap.put("ak", URLEncoder.encode(key, "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                for (int i = 0; i < paramterList.length; i++) {

                    String[] kavlue = paramterList[i].split("=");

                    // Skips pieces that do not split into exactly two parts: "a" and "a=1=2" are
                    // dropped, and so is "a=", because split drops the trailing empty part.
                    if (kavlue == null || kavlue.length != 2)
                        continue;

                    String orikey = kavlue[0];
                    String param = kavlue[1];

                    if (orikey.equals("sn"))
                        continue;

                    // A repeated key is listed twice in signKey but keeps only its last value in
                    // the map, so it appears twice in the output with that value.
                    signmap.put(orikey, param);
                    signKey.add(orikey);
                }

                Collections.sort(signKey, new Comparator<String>() {

                    @Override
                    public int compare(String lhs, String rhs) {
                        // Ignores case, so keys "B" and "a" sort as a, B.
                        return lhs.compareToIgnoreCase(rhs);
                    }

                });

                StringBuffer buf = new StringBuffer();
                for (int i = 0; i < signKey.size(); i++) {
                    buf.append(signKey.get(i));
                    buf.append("=");
                    buf.append(signmap.get(signKey.get(i)));
                    buf.append("&");
                }

                // Removes the trailing "&". For data "b=2&a=1" and key K, the string becomes
                // "a=1&ak=K&b=2" followed directly by md5Key (with K URL-encoded).
                if (buf.length() > 0)
                    buf.delete(buf.length() - 1, buf.length());

                buf.append(md5Key);
                signResult = DigestUtils.md5ToHex(buf.toString());

            } else {
                StringBuffer buf = new StringBuffer();
                buf.append("ak="+key);
                buf.append(md5Key);
                signResult = DigestUtils.md5ToHex(buf.toString());
            }
        } else {

            // With null data only "ak=" plus the key is signed, and here the key is not
            // URL-encoded.
            StringBuffer buf = new StringBuffer();
            buf.append("ak="+key);
            buf.append(md5Key);
            signResult = DigestUtils.md5ToHex(buf.toString());
        }
        return signResult;
    }
}
