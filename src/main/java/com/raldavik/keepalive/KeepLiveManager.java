package com.raldavik.keepalive;

import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/**
 * Keeps the process alive through KeepLiveServiceCompV21: the service makes itself a started service when it is
 * created (also when the job scheduler creates it for its job), and runs in the foreground. InnerService goes to the
 * foreground under the same notification id and then takes the notification away, so none stays on screen.
 */
public class KeepLiveManager {

    // The id InnerService also takes its foreground notification under.
    private static final int NOTIFICATION_ID = 1001;

    private static KeepLiveManager instance;

    private KeepLiveManager() {
    }

    public static synchronized KeepLiveManager getInstance() {
        if (instance == null) {
            instance = new KeepLiveManager();
        }
        return instance;
    }

    /**
     * Called when the service is created: it is started, so that it stays after whoever created it lets it go.
     */
    public void createAndStart(KeepLiveServiceCompV21 service) {
        service.startService(new Intent(service, KeepLiveServiceCompV21.class));
    }

    /**
     * Puts the service in the foreground, then starts InnerService to remove the notification.
     */
    public void setForeground(KeepLiveServiceCompV21 service) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service);
        builder.setSmallIcon(service.getApplicationInfo().icon);
        service.startForeground(NOTIFICATION_ID, builder.build());

        service.startService(new Intent(service, KeepLiveServiceCompV21.InnerService.class));
    }
}
