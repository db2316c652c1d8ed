/*
 * Static helpers that add a payback parameter to a URL's query, sum a directory's file sizes,
 * format a byte count, convert dp to pixels, check the top running activity and test for a narrow
 * screen. They share no state, and only getFolderSize calls itself.
 */
package com.melteno.garsabex.util;

import android.app.ActivityManager;
import android.content.Context;

import com.raldavik.cornerstone.utils.Utilities;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Utils {

    /**
     * 处理跳转链接,加入payback 回调
     *
     * @param url        可以为null,为null或空时返回null
     * @param identifier payback参数的值
     * @return 处理之后的URL
     */
    public static String handleUrl(String url, String identifier) {
        String result = null;
        do {
            if (url == null || url.length() == 0)
                break;
            String[] splits = url.split("\\?");
            if (splits == null)
                break;
            if (splits.length == 1) {
                result = url + "?payback=" + identifier;
                break;
            }
            else {
                String start = splits[0];
                String end = splits[1];
                String[] state = end.split("&");
                if (state == null || state.length == 0) {
                    result = url + "?payback=" + identifier;
                    break;
                }

                // Pairs without '=' are dropped, a repeated key keeps its last value, and any
                // existing payback value is replaced. Because of HashMap order, the parameters may
                // come out reordered.
                Map<String, String> map = new HashMap<>();
                for (String keyvaule : state) {
                    // The value is all the text after the first "=", so "k=a==" stays "k=a==".
                    String[] keyV = keyvaule.split("=", 2);
                    if (keyV == null || keyV.length < 2) {
                        continue;
                    }
                    map.put(keyV[0], keyV[1]);
                }
                map.put("payback", identifier);

                result = start + "?";
                // Every pair, the last one included, is followed by '&', so the result ends with
                // '&'.
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    result = result + entry.getKey() + "=" + entry.getValue() + "&";
                }
            }
        } while (false);
        return result;
    }

    /**
     * 递归求取目录大小
     */
    public static long getFolderSize(File f) {
        long size = 0;
        try {
            // listFiles returns null for a non-directory or on an I/O error. The
            // NullPointerException that follows is caught and the size summed so far is returned,
            // so an unreadable subdirectory adds 0.
            File flist[] = f.listFiles();
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getFolderSize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        // Each step divides by 1024, and the first unit below 1024 is formatted to two decimals,
        // rounding half up. Example: 1536 bytes gives 1.5 KB, printed as "1.50KB"; anything under
        // 1024 bytes prints "0K".
        if (kiloByte < 1) {
            return "0K";

        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
    }


    public static int dip2px(Context context, float dpValue) {
        // Without a Context, a density of 2 is assumed and the result is truncated.
        if (context == null) {
            return (int) (dpValue * 2);
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest value before the int cast: 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5 px.
        return (int) (dpValue * scale + 0.5f);
    }


    public static boolean isTopActivity(Context context, String strPackageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo=null;
        taskInfo = am.getRunningTasks(1);

        String cmpNameTemp = null;
        if(null != taskInfo && !taskInfo.isEmpty()){
            // The check is a substring test on the top activity's component string, so any name
            // containing strPackageName matches.
            cmpNameTemp = (taskInfo.get(0).topActivity).toString();
        }

        if(null == cmpNameTemp){
            return false;
        }

        return cmpNameTemp.contains(strPackageName);
    }


    /**
     * 判断是否为小分辨率手机
     */
    public static boolean isSmallScreen(Context context) {
        boolean ret =  false;
        int width = Utilities.getScreenWidthPixels(context);
        // Screens up to 480 pixels wide count as small.
        if (width <= 480) {
            ret = true;
        }

        return ret;
    }

}
