// Stand-in for the Baidu Location SDK (com.baidu.location): start() reads a fix from the stub settings
// file and delivers it to the listeners on the main thread, again every scan span (if > 0) until stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private BDLocation fix;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(fix);
            }
            int span = option.getScanSpan();
            // Any positive span repeats here, while the Baidu SDK locates only once for spans
            // under 1000 ms.
            if (started && span > 0) {
                handler.postDelayed(this, span);
            }
        }
    };

    /**
     * The context is ignored here; the Baidu SDK uses it to reach its location service.
     */
    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    /** Starts locating; a client that is already started is left as it is. */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        // Read once per start, so each repeat delivers the same fix; the Baidu SDK locates anew
        // each span.
        fix = readFix();
        handler.post(deliver);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    public boolean isStarted() {
        return started;
    }

    /** Keys location.latitude, location.longitude, location.radius, location.city; no lat/lng means no fix. */
    private static BDLocation readFix() {
        BDLocation location = new BDLocation();
        String path = System.getProperty("stub.settings", "stubs/stub.properties");
        Properties props = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(new File(path)), "UTF-8")) {
            props.load(in);
        } catch (IOException e) {
            return location;
        }
        try {
            double latitude = Double.parseDouble(props.getProperty("location.latitude", "").trim());
            double longitude = Double.parseDouble(props.getProperty("location.longitude", "").trim());
            String radius = props.getProperty("location.radius");
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setRadius(radius == null ? 0f : Float.parseFloat(radius.trim()));
            location.setCity(props.getProperty("location.city"));
        } catch (NumberFormatException e) {
            return new BDLocation();
        }
        return location;
    }
}
