/*
 * Reads memory figures from the Android platform and logs or prints them. getUnUsedMem and
 * getTotalMem query ActivityManager.MemoryInfo and return kilobytes. Below platform version 16,
 * getTotalMem reads the first line of /proc/meminfo instead. getRunningAppProcessInfo prints this
 * runtime's heap sizes in megabytes, then the dirty memory figures from Debug.MemoryInfo for each
 * running app process. The methods are static, share no state and may be called in any order.
 */
package com.raldavik.statistics.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

@SuppressLint("NewApi")
public class MemWarnStatisticsUtil {

    /**
     * Returns free system memory in kilobytes because availMem is in bytes, so 3,221,225,472 bytes
     * gives 3,145,728. It also logs total memory, the low-memory flag and the low-memory threshold
     * at error level, with the sizes in kilobytes.
     */
    public static long getUnUsedMem(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        long memUnUsed = mi.availMem / 1024;
        Log.e("可用内存", memUnUsed + "");// 系统可用内存
        Log.e("总的内存", mi.totalMem / 1024 + "");// 系统总的可用内存
        Log.e("是否内存过低", mi.lowMemory + "");// 系统是否处于低内存状态
        Log.e("内存过低的标准", mi.threshold / 1024 + "");
        return memUnUsed;

    }

    /**
     * Both branches yield kilobytes: totalMem is divided by 1024, and /proc/meminfo already
     * reports in kB.
     */
    public static long getTotalMem(Context context) {
        long mTotal;
        // 当SDK版本不低于16时，可以直接使用totalMem获取总内存，否则读取/proc/meminfo
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            mTotal = mi.totalMem / 1024;
        } else {
            String path = "/proc/meminfo";
            String content = null;
            BufferedReader br = null;
            try {
                // Only the first line of the file is read, so a small buffer of 8 chars suffices.
                br = new BufferedReader(new FileReader(path), 8);
                String result = br.readLine();
                if (result != null) {
                    content = result;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Keeps the text between the colon and the first 'k', so "MemTotal:  1897012 kB"
            // becomes "1897012" after trim.
            int begin = content.indexOf(':');
            int end = content.indexOf('k');
            content = content.substring(begin + 1, end).trim();
            mTotal = Integer.parseInt(content);
        }
        return mTotal;
    }

    public static void getRunningAppProcessInfo(Context ctx) {
        // 读取虚拟机堆配置属性
        SystemPropertiesInvoke.getLong("dalvik.vm.heapgrowthlimit", 0);
        SystemPropertiesInvoke.getLong("dalvik.vm.heapstartsize", -1);
        SystemPropertiesInvoke.getLong("dalvik.vm.heapsize", 0);

        SystemPropertiesInvoke.getString("dalvik.vm.heapgrowthlimit", "");
        SystemPropertiesInvoke.getString("dalvik.vm.heapstartsize", "");
        SystemPropertiesInvoke.getString("dalvik.vm.heapsize", "");

        // Runtime sizes are in bytes, and dividing twice by 1024 gives megabytes, so 268,435,456
        // bytes becomes 256.
        int maMemory = (int) Runtime.getRuntime().maxMemory() / 1024 / 1024;
        long totalMemory = (int) Runtime.getRuntime().totalMemory() / 1024 / 1024;
        long freeMemory = (int) Runtime.getRuntime().freeMemory() / 1024 / 1024;


        System.out.println("---> maxMemory=" + maMemory + "M,totalMemory=" + totalMemory + "M,freeMemory=" + freeMemory + "M");

        ActivityManager mActivityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> runningAppProcessesList = mActivityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcessesList) {
            int pid = runningAppProcessInfo.pid;  //pid
            int uid = runningAppProcessInfo.uid;  //uid
            String processName = runningAppProcessInfo.processName;
            // Only one pid is passed, so index 0 holds that process's figures.
            Debug.MemoryInfo[] memoryInfo = mActivityManager.getProcessMemoryInfo(new int[]{pid});
            int memorySize = memoryInfo[0].dalvikPrivateDirty;

            int dPid = memoryInfo[0].dalvikPrivateDirty;
            int dSid = memoryInfo[0].dalvikSharedDirty;

            int ndPid = memoryInfo[0].nativePrivateDirty;
            int ndSid = memoryInfo[0].nativeSharedDirty;

            int othPi = memoryInfo[0].otherPrivateDirty;
            int othSi = memoryInfo[0].otherSharedDirty;


            int memNativeSize = memoryInfo[0].nativePrivateDirty;


            // Adds the private and shared dirty sizes of the Dalvik, native and other heaps; these
            // are in kilobytes, so dividing by 1024 gives megabytes.
            int totalSize = (dPid + ndPid + dSid + ndSid + othPi + othSi) / 1024;

            // Prints only the Dalvik and native private dirty sizes, both in kilobytes.
            System.out.println("processName=" + processName + ",pid=" + pid + ",uid=" + uid + ",memorySize=" + memorySize + "kb" + ",memNativeSize=" + memNativeSize + "kb");
        }
    }
}
