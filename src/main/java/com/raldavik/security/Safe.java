/*
 * Signs payment parameters with a salt. It copies the given map and adds a millisecond timestamp
 * and a random UUID nonce. Any pwd value is replaced with md5(salt + pwd). It then joins all names
 * in sorted order as "k=v&..." and adds sign = md5(salt + joined). The returned map contains the
 * original keys, timestamp, nonce and sign, but never the plain pwd.
 */
package com.raldavik.security;

import android.text.TextUtils;

import com.raldavik.network.util.Md5Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 支付请求签名
 */
public class Safe {

    private static final Safe instance = new Safe();

    public static Safe getInstance() {
        return instance;
    }

    private Safe() {
    }

    /**
     * 在参数中加入 timestamp（毫秒）和 nonce（UUID），pwd 换成 md5(salt + pwd)，
     * 按键名排序后 sign = md5(salt + "k1=v1&k2=v2...")。data 为空或 salt 为空时返回 null。
     */
    public Map<String, Object> getPaySignature(Map<String, String> data, String salt) {
        if (data == null || data.isEmpty() || TextUtils.isEmpty(salt)) {
            return null;
        }
        // signKey keeps the names to sign in order, and signMap keeps the values that are both
        // signed and returned.
        List<String> signKey = new ArrayList<String>();
        Map<String, Object> signMap = new HashMap<String, Object>();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            signKey.add(entry.getKey());
            signMap.put(entry.getKey(), entry.getValue());
        }
        signKey.add("timestamp");
        signKey.add("nonce");
        signMap.put("timestamp", String.valueOf(System.currentTimeMillis()));
        signMap.put("nonce", UUID.randomUUID().toString());

        String pwd = data.get("pwd");
        if (!TextUtils.isEmpty(pwd)) {
            // The hashed pwd is what gets signed and returned; an empty pwd is left as given.
            signMap.put("pwd", Md5Util.stringMD5(salt + pwd));
        }

        // Natural String order, so uppercase names sort before lowercase ones.
        Collections.sort(signKey);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < signKey.size(); i++) {
            String key = signKey.get(i);
            // For {amount=5, pwd=p} this builds "amount=5&nonce=<uuid>&pwd=<md5>&timestamp=<ms>";
            // a null value is written as "null".
            sb.append(key).append("=").append(signMap.get(key));
            if (i != signKey.size() - 1) {
                sb.append("&");
            }
        }
        // sign is added after the string is built, so it never signs itself.
        signMap.put("sign", Md5Util.stringMD5(salt + sb.toString()));
        return signMap;
    }
}
