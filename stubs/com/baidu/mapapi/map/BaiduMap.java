// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map): no rendering; keeps the map status, reports status
// changes from animateMapStatus (posted to the main thread) and from drags on the MapView, and forwards touches.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MapStatus status = new MapStatus(null, 12f);
    private OnMapStatusChangeListener statusListener;
    private OnMapTouchListener touchListener;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private boolean destroyed;
    private boolean dragging;
    private float lastX;
    private float lastY;

    BaiduMap() {
    }

    /**
     * Stored only; no location dot is drawn here, whereas the Baidu SDK draws one once my-location
     * is enabled and data is set.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    /** Sets the new status at once; start (old status), change and finish (new status) follow on the main thread. */
    public void animateMapStatus(MapStatusUpdate update) {
        if (update == null || update.status == null || destroyed) {
            return;
        }
        // The status jumps at once and all three callbacks come in one posted task, whereas the
        // Baidu SDK moves the map over time and reports changes along the way.
        final MapStatus from = status;
        final MapStatus to = new MapStatus(
                update.status.target != null ? update.status.target : from.target,
                Float.isNaN(update.status.zoom) ? from.zoom : update.status.zoom);
        status = to;
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnMapStatusChangeListener listener = statusListener;
                if (destroyed || listener == null) {
                    return;
                }
                listener.onMapStatusChangeStart(from);
                listener.onMapStatusChange(to);
                listener.onMapStatusChangeFinish(to);
            }
        });
    }

    /** Called by MapView: forwards the event, then a drag pans the centre and reports start/change/finish. */
    void onTouch(MotionEvent event) {
        if (destroyed) {
            return;
        }
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
        OnMapStatusChangeListener listener = statusListener;
        // Only a one-finger drag is handled; the Baidu SDK also zooms on pinch and rotates or
        // tilts with two fingers.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    dragging = true;
                    if (listener != null) {
                        listener.onMapStatusChangeStart(status);
                    }
                }
                status = pan(status, event.getX() - lastX, event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                if (listener != null) {
                    listener.onMapStatusChange(status);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && listener != null) {
                    listener.onMapStatusChangeFinish(status);
                }
                dragging = false;
                break;
            default:
                break;
        }
    }

    /** Dragging the content by (dx, dy) pixels moves the centre the other way, 256 px per world at zoom 0. */
    private static MapStatus pan(MapStatus s, float dx, float dy) {
        if (s.target == null) {
            return s;
        }
        double degPerPx = 360.0 / (256.0 * Math.pow(2, s.zoom));
        double lat = s.target.latitude + dy * degPerPx * Math.cos(Math.toRadians(s.target.latitude));
        double lng = s.target.longitude - dx * degPerPx;
        return new MapStatus(new LatLng(Math.max(-85, Math.min(85, lat)), lng), s.zoom);
    }

    void destroy() {
        destroyed = true;
        statusListener = null;
        touchListener = null;
    }
}
