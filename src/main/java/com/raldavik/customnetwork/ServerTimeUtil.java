/*
 * Estimates server time from an offset stored against the local clock. getServerTimeFromNetwork
 * queues a high-priority GET whose response, the server time in seconds, sets that offset in
 * PreferencesStorage. getCurServerTimeFromLocal then subtracts the offset from the current local
 * time without using the network.
 */
package com.raldavik.customnetwork;

import android.content.Context;
import android.text.TextUtils;

import com.raldavik.customnetwork.req.CustomStringRequest;
import com.raldavik.network.modle.StringResponseInfo;
import com.raldavik.network.req.RaldavikRequest;
import com.raldavik.network.response.NetworkResponseListener;
import com.raldavik.network.response.RaldavikNetworkError;
import com.raldavik.network.storage.PreferencesStorage;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ServerTimeUtil {

    public ServerTimeUtil() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public static void getServerTimeFromNetwork(final Context ctx, String url) {
        // 0: GET
        CustomStringRequest req = new CustomStringRequest(ctx,
                0, url, new NetworkResponseListener<StringResponseInfo>() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public void onResponse(StringResponseInfo response) {
                if (null != response) {
                    String serverTimeMillsecond = response.getData();
                    if (!TextUtils.isEmpty(serverTimeMillsecond)) {
                        // A non-numeric body throws here and is ignored, which leaves the
                        // previously stored offset in place.
                        try {
                            // 服务端返回秒，换算为毫秒
                            long serverTimeM = Long.parseLong(serverTimeMillsecond) * 1000;
                            long curLocalTime = System.currentTimeMillis();
                            // Positive when the local clock runs ahead. For example, a local time
                            // of 1000005000 ms and a server time of 1000000 s give 5000, so later
                            // reads subtract 5 seconds.
                            long errorTime = curLocalTime - serverTimeM;
                            PreferencesStorage.getInstance(ctx).setErrorTime(errorTime);
                        } catch (Exception e) {
                        }
                    }
                }
            }

            // Failures are ignored, so whatever offset was stored last keeps being used.
            @Override
            public void onErrorResponse(RaldavikNetworkError ex) {

            }
        });

        req.setPriority(RaldavikRequest.Priority.HIGH);

        // Going through the waiting controller means the request is sent only when that controller
        // dispatches from its high-priority queue.
        WaitingRequestController.getInstance(ctx).addToHighReqQueue(req);
    }

    private static long getErrorTime(Context ctx) {
        return PreferencesStorage.getInstance(ctx).getErrorTime();
    }

    public static long getCurServerTimeFromLocal(Context ctx) {
        return System.currentTimeMillis() - getErrorTime(ctx);
    }

    public static String convertLongToString(long timeInMill) {
        String format = "yyyy-MM-dd HH:mm:ss";
        // Built on each call because SimpleDateFormat is not thread-safe; it uses the default
        // locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = new Date(timeInMill);
        return sdf.format(date);
    }
}
