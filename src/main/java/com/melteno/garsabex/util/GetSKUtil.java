/*
 * Reads the stored SK JSON through GetSKStorageUtil, parses it into SkDataInfo with fastjson, and
 * compares its invalid date, converted to milliseconds, with the current clock. getSKFromLocal
 * returns the SK only while it is still valid, and isNeedFromNetworkLoad reports whether a network
 * fetch is needed. Each method builds its own storage helper, so the two share nothing but the
 * stored file.
 */
package com.melteno.garsabex.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.raldavik.action.util.DateTimeConvertUtil;
import com.melteno.garsabex.model.SkDataInfo;

public class GetSKUtil {


    /**
     * 从本地获取符合条件的SK ('' 是不符合条件)
     */
    public static String getSKFromLocal(Context context) {
        String sk = "";
        GetSKStorageUtil getSKStorageUtil = new GetSKStorageUtil(context);
        String skJson = getSKStorageUtil.getSKJson();
        if (null != skJson && !(skJson.equals(""))) {
            SkDataInfo skDataInfo = JSON.parseObject(skJson, SkDataInfo.class);
            if (null != skDataInfo) {
                long invalidTimeLong =
                        DateTimeConvertUtil.convertStringToLong(skDataInfo.getInvalidDate());
                long currentTimeLong = System.currentTimeMillis();

                // 有效
                if (currentTimeLong <= invalidTimeLong) {
                    sk = skDataInfo.getSk();
                }

            }

        }
        return sk;
    }



    /**
     * 判断本地的SK是否过期,需要重新从网络获取
     */
    public static boolean isNeedFromNetworkLoad(Context context) {
        boolean isNeed = false;
        GetSKStorageUtil getSKStorageUtil = new GetSKStorageUtil(context);
        String skJson = getSKStorageUtil.getSKJson();
        // An empty or missing entry means a reload; a JSON that parses to null falls through with
        // isNeed left false.
        if (null != skJson && !(skJson.equals(""))) {
            SkDataInfo skDataInfo = JSON.parseObject(skJson, SkDataInfo.class);
            if (null != skDataInfo) {
                long invalidTimeLong =
                        DateTimeConvertUtil.convertStringToLong(skDataInfo.getInvalidDate());
                long currentTimeLong = System.currentTimeMillis();

                // 无效了, 重新拉取
                if (currentTimeLong > invalidTimeLong) {
                    isNeed = true;
                }

            }
        } else {
            // 本地信息为空, 重新拉取
            isNeed = true;
        }

        return isNeed;
    }
}
