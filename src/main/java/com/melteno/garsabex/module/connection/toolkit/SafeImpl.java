/*
 * Validates and returns a stored network private key, and builds an MD5 request signature from
 * request parameters. getNetworkPrivateKey parses an "&"/"=" settings string from
 * PreferenceProvider. It rejects the key when a field is missing or the key has expired against
 * server time, and it AES-decodes the key when the sign flag is 1. getParamSN sorts the parameters
 * case-insensitively, joins them with the public key, appends the private key and hashes the
 * result. The two static methods share no state, and getParamSN is synchronized on the class.
 */
package com.melteno.garsabex.module.connection.toolkit;

import android.content.Context;
import android.text.TextUtils;

import com.raldavik.action.util.DateTimeConvertUtil;
import com.raldavik.cache.base.DigestUtils;
import com.raldavik.cornerstone.utils.AES;
import com.raldavik.customnetwork.ServerTimeUtil;
import com.melteno.garsabex.provider.PreferenceProvider;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class SafeImpl
{
    public SafeImpl()
    {
        if(Boolean.FALSE)
        {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * Returns null when the settings string, invalidDate, sk or sign is missing, or when the date
     * parses to 0 or is already past. For example "invalidDate=X&sk=abc&sign=0", with X not yet
     * reached, returns "abc".
     */
    public static String getNetworkPrivateKey(Context ctx, String destKey)
    {
        String sk = null;

        String skInfo = PreferenceProvider.instance(ctx).getSKInfo();
        if(skInfo == null)
        {
            return sk;
        }

        // A pair whose text splits into anything other than exactly two parts, such as "a=b=c" or
        // "a", is skipped. For a repeated key, the later value replaces the earlier one in the
        // map.
        String[] skParamArr = skInfo.split("&");
        HashMap<String, String> skParmMap = new HashMap<String, String>();

        if(skParamArr != null)
        {
            for(int i = 0; i < skParamArr.length; i++)
            {
                String[] arr = skParamArr[i].split("=");
                if(arr != null && arr.length == 2)
                {
                    skParmMap.put(arr[0], arr[1]);
                }
            }
        }

        String invalidDateStr = skParmMap.get("invalidDate");
        if(TextUtils.isEmpty(invalidDateStr))
        {
            return sk;
        }

        // A converted value of 0 counts as unparsed and rejects the key.
        long invalidDate = DateTimeConvertUtil.convertStringToLong(invalidDateStr);
        if(invalidDate == 0)
        {
            return sk;
        }

        // The key stays valid while invalidDate is equal to or later than the server-time
        // estimate.
        if(invalidDate < ServerTimeUtil.getCurServerTimeFromLocal(ctx))
        {
            return sk;
        }

        String privateKey = skParmMap.get("sk");
        if(TextUtils.isEmpty(privateKey))
        {
            return sk;
        }

        String signStr = skParmMap.get("sign");
        if(TextUtils.isEmpty(signStr))
        {
            return sk;
        }

        // A non-numeric sign is caught and leaves 0, so the raw sk is returned as-is.
        int sign = 0;
        try
        {
            sign = Integer.parseInt(signStr);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // Only sign 1 marks sk as encrypted, and it is decoded with destKey. If the decode fails,
        // sk stays null.
        if(sign == 1)
        {
            try
            {
                sk = AES.decode(privateKey, destKey, "");
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            sk = privateKey;
        }
        return sk;
    }

    /**
     * Returns the MD5 hex of "k1=v1&k2=v2..." followed directly by privateKey. Example: params
     * "b=2&a=1", publicKey "P", privateKey "K" add "ak" and sort to a, ak, b, then hash
     * "a=1&ak=P&b=2K".
     */
    public synchronized static String getParamSN(Context ctx, String params, String publicKey, String privateKey)
    {
        String res = "";

        // A null key of either kind yields the empty string, not null.
        if(privateKey == null || publicKey == null)
        {
            return res;
        }

        String[] paramsArr = null;
        if(params != null)
        {
            paramsArr = params.split("&");
        }

        // Only null params take this branch, and publicKey is used here without URL encoding. An
        // empty string still splits to one empty element, so it goes to the else branch and signs
        // just "ak=<encoded key>" plus privateKey.
        if(paramsArr == null || paramsArr.length <= 0)
        {
            StringBuffer paramsSB = new StringBuffer();
            paramsSB.append("ak="  + publicKey);
            paramsSB.append(privateKey);
            String str = paramsSB.toString();
            res = DigestUtils.md5ToHex(str);
        }
        else
        {
            List<String> keyList = new ArrayList<String>();

            // contains is a substring test on the whole params text, so any parameter text
            // containing "ak" prevents the public key from being added.
            if(!params.contains("ak"))
            {
                keyList.add("ak");
            }

            HashMap<String, String> paramsMap = new HashMap<String, String>();

            if(!params.contains("ak"))
            {
                try
                {
                    paramsMap.put("ak", URLEncoder.encode(publicKey, "utf-8"));
                }
                catch(UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
            }

            for(int i = 0; i < paramsArr.length; i++)
            {
                String[] paramArr = paramsArr[i].split("=");
                if(paramArr != null && paramArr.length == 2)
                {
                    String key = paramArr[0];
                    String value = paramArr[1];

                    // An incoming "sn" parameter is left out of the signed string.
                    if(!key.equals("sn"))
                    {
                        paramsMap.put(key, value);
                        // A repeated key is added to keyList twice but keeps only its last value,
                        // so it appears twice in the output with that value.
                        keyList.add(key);
                    }
                }
            }

            Collections.sort(keyList, new Comparator<String>()
            {
                {
                    if(Boolean.FALSE)
                    {
                        System.out.println(AntilazyLoad.class);
                    }
                }

                public int compare(String o1, String o2)
                {
                    return o1.compareToIgnoreCase(o2);
                }
            });

            StringBuffer paramsAfterSort = new StringBuffer();
            for(int i = 0; i < keyList.size(); i++)
            {
                paramsAfterSort.append(keyList.get(i));
                paramsAfterSort.append("=");
                paramsAfterSort.append(paramsMap.get(keyList.get(i)));
                paramsAfterSort.append("&");
            }

            if(paramsAfterSort.length() > 0)
            {
                // Removes the trailing "&" left by the loop.
                paramsAfterSort.delete(paramsAfterSort.length() - 1, paramsAfterSort.length());
            }

            paramsAfterSort.append(privateKey);

            String str = paramsAfterSort.toString();
            res = DigestUtils.md5ToHex(str);
        }
        return res;
    }
}
