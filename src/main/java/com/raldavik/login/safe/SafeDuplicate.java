/*
 * Loads the native "Safe" library and exposes native getters for key strings and a pass/fail
 * check, caching some results in fields. It produces two kinds of request signature. getParamSN
 * fetches the native public and private keys and passes them to SafeDuplicateImpl. getPaySignature
 * salts and MD5-hashes a sorted key=value string built from a map, adding a timestamp and a nonce.
 * Instances come from the lazily created singleton in getInstance.
 */
package com.raldavik.login.safe;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melteno.garsabex.provider.PreferenceProvider;
import com.raldavik.network.util.Md5Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SafeDuplicate {

    static {
        // Runs at class initialization; if the library cannot load, the class fails to initialize
        // and none of its methods can be called.
        System.loadLibrary("Safe");
    }

    public native String getPublicKeyNative(Context context);

    public native String getPrivateKeyNative(Context context);

    public native boolean isCheckPassNative(Context context);

    public native String  getDESKeyNative(Context context);

    public native String  getAlipayRSANative(Context context);

    private static SafeDuplicate instance;

    private SafeDuplicate(){}

    public static SafeDuplicate getInstance(){
        if(instance==null){
            instance = new SafeDuplicate();
            return instance;
        }
        return instance;
    }

    /**
     * Caches for the getters below; a null or empty value counts as not fetched, so an empty
     * native result is fetched again on every call.
     */
    String publicKey;
    String privateKey;
    String alipayRSA;

    public String getPublicKey(Context context) {
        if(publicKey==null||publicKey.equals("")) {
            publicKey = getPublicKeyNative(context);
        }
        return publicKey;
    }

    public String getDefaultPrivateKey(Context context) {
        if(privateKey==null||privateKey.equals("")) {
            privateKey = getPrivateKeyNative(context);
        }
        return privateKey;
    }

    /**
     * Unlike the other keys, this one is not cached and goes to native code on each call.
     */
    public String getDESKey(Context context) {
        String key = getDESKeyNative(context);
        return key;
    }

    public String getAlipayRSA(Context context){
        if(alipayRSA==null||alipayRSA.equals("")) {
            alipayRSA = getAlipayRSANative(context);
        }
        // This getter never returns null: a null native result becomes the empty string.
        if(alipayRSA==null)alipayRSA="";
        return alipayRSA;
    }

    public boolean isCheckPass(Context context) {
        // 调用c库底层判断
        boolean isPass = isCheckPassNative(context);
        Log.e("tag", "isCheckPass=" + isPass);
        return isPass;
    }

    /**
     * Passes the public key as SafeDuplicateImpl's key (the "ak" value) and the private key as the
     * md5Key appended before hashing.
     */
    public synchronized String getParamSN(Context context, String data) {
        String prikey = getDefaultPrivateKey(context);
        String pubKey = getPublicKey(context);
        return SafeDuplicateImpl.getParamSN(data, pubKey, prikey);
    }

    /**
     * Each byte becomes two uppercase hex digits, joined by colons: {0x0A, (byte)0xFF} gives
     * "0A:FF", and an empty array gives "".
     */
    public String toHexString(byte[] b) {
        StringBuffer buffer = new StringBuffer();
        int len =  b.length;
        for (int i = 0; i < len; ++i) {
            byte2hex(b[i], buffer);
            if (i < len-1) {
                buffer.append(":");
            }
        }
        return buffer.toString();
    }

    private void byte2hex(byte b, StringBuffer buf) {
        char[] hexChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'A', 'B', 'C', 'D', 'E', 'F' };
        // Masking before the shift avoids sign extension: (byte)0xFF & 0xf0 is 0xF0, and shifting
        // right by 4 gives 15, i.e. 'F'.
        int high = ((b & 0xf0) >> 4);
        int low = (b & 0x0f);
        buf.append(hexChars[high]);
        buf.append(hexChars[low]);
    }

    public boolean equalsCom(String a ,String b){
        // a must be non-null or this throws NullPointerException; b may be null.
        return a.equals(b);
    }

    /**
     * 获取安全定制相关的参数，包括sign等
     */
    public Map<String, Object> getPaySignature(Context context, Map<String, String> data) {
        // Returns null, not an empty map, when there is no data or no stored salt, so callers must
        // check.
        if (data == null || data.isEmpty()) {
            return null;
        }
        String salt = PreferenceProvider.instance(context).getSalt();
        if(TextUtils.isEmpty(salt)){
            return null;
        }

        List<String> signKey = new ArrayList<String>();
        Map<String, Object> signmap = new HashMap<String, Object>();
        for (String orikey : data.keySet()) {
            String param = data.get(orikey);
            signKey.add(orikey);
            signmap.put(orikey, param);
        }
        String tt = String.valueOf(System.currentTimeMillis());
        String nn = UUID.randomUUID().toString();
        signKey.add("timestamp");
        signKey.add("nonce");

        // A non-empty pwd is replaced by MD5(salt + pwd) in both the signed string and the
        // returned map; an empty pwd stays as given.
        String pwd = data.get("pwd");
        if (!TextUtils.isEmpty(pwd)) {
            signmap.put("pwd", Md5Util.stringMD5(salt + pwd));
        }

        signmap.put("timestamp", tt);
        signmap.put("nonce", nn);

        // Uses natural, case-sensitive String order: keys mobile and pwd plus the two added keys
        // sort as mobile, nonce, pwd, timestamp.
        Collections.sort(signKey);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < signKey.size(); i++) {
            String mapKey = signKey.get(i);
            Log.d("simply", "---"+ mapKey);
            sb.append(mapKey);
            sb.append("=");
            // A null value in data is written as the text "null".
            sb.append(signmap.get(mapKey));
            if (i != signKey.size() - 1)
                sb.append("&");
        }
        String sa = sb.toString();
        // The salt is prefixed to the joined string before hashing, and "sign" is added only
        // afterward, so it is not part of what it signs.
        sa = salt + sa;
        String sign = Md5Util.stringMD5(sa);
        signmap.put("sign", sign);
        Log.d("simply", "---sign"+ sign);
        return signmap;
    }
}
