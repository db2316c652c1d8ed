/*
 * Builds a signature string from a query string and an ak/sk pair. Every key=value parameter
 * except sn, plus ak when the query lacks it, is sorted by key ignoring case. The pairs are joined
 * with '&', sk is appended, and the whole string goes to DigestUtils.md5ToHex, whose result is
 * returned.
 */
package com.raldavik.login.safe;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class SafeImpl {

    public static synchronized String getParamSN(String params , String ak, String sk) {

        String Prefix_sn = "";
        // If either key is missing, the method returns the empty string without computing any
        // digest.
        if (sk == null || ak == null) {
            return Prefix_sn;
        }
        String[] paramsArr = null;
        if (params != null) {
            paramsArr = params.split("&");
        }
        // This branch runs when params is null or holds only separators such as "&&", because
        // split drops trailing empty strings; here ak is used without URL encoding, unlike the
        // main path.
        if (paramsArr == null || paramsArr.length <= 0) {
            StringBuffer paramsSB = new StringBuffer();
            paramsSB.append("ak=" + ak);
            paramsSB.append(sk);
            String str = paramsSB.toString();
            Prefix_sn = DigestUtils.md5ToHex(str);
            return Prefix_sn;
        }

        List<String> keyList = new ArrayList<String>();
        // The check matches "ak" anywhere in the raw query text, not only as a key.
        if (!params.contains("ak"))
            keyList.add("ak");
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        //add ak to paramsMap

        if (!params.contains("ak"))
        {
            try {
                paramsMap.put("ak", URLEncoder.encode(ak, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < paramsArr.length; i++) {
            String[] paramArr = paramsArr[i].split("=");
            // Pieces without exactly one '=' (such as "flag" or "a=b=c") are dropped. A repeated
            // key is listed twice, and both copies print the last value stored in the map.
            if (paramArr != null && paramArr.length == 2) {
                String key = paramArr[0];
                String value = paramArr[1];
                if (!key.equals("sn"))
                {
                    paramsMap.put(key, value);
                    keyList.add(key);
                }
            }
        }

        // For example, params "b=2&a=1" with ak "K" gives keys ak, b, a, which sort to a, ak, b
        // and produce "a=1&ak=K&b=2" followed by sk.
        Collections.sort(keyList, new Comparator<String>() {

            @Override
            public int compare(String o1, String o2) {
                return o1.compareToIgnoreCase(o2);
            }
        });
        StringBuffer paramsAfterSort = new StringBuffer();
        for (int i = 0; i < keyList.size(); i++) {
            paramsAfterSort.append(keyList.get(i));
            paramsAfterSort.append("=");
            paramsAfterSort.append(paramsMap.get((keyList.get(i))));
            paramsAfterSort.append("&");
        }
        // Removes the trailing '&' left by the loop, so sk directly follows the last value.
        if ((paramsAfterSort.length() > 0)) {
            paramsAfterSort.delete(paramsAfterSort.length() - 1,
                    paramsAfterSort.length());
        }
        paramsAfterSort.append(sk);
        String str = paramsAfterSort.toString();
        Prefix_sn = DigestUtils.md5ToHex(str);

        return Prefix_sn;
    }
}
