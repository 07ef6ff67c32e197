/*
 * Shared by the app's services: each passes its own notification id (CallService 1,
 * ScreenStatusService 2) and gets the same low-importance notification on one channel.
 */
package com.zenvenor.flashalert.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zenvenor.flashalerts.R;

/**
 * The notification a foreground service of the app posts at once; from O on it needs a channel.
 */
final class ServiceNotification {
    private static final String CHANNEL_ID = "flash_alerts";

    static void startForeground(Service service, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating the channel on every start is harmless, because creating an existing
            // channel makes no second one. Below O, NotificationCompat ignores the channel id.
            service.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, service.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        service.startForeground(id, new NotificationCompat.Builder(service, CHANNEL_ID)
                .setSmallIcon(R.drawable.star)
                .setContentTitle(service.getString(R.string.app_name))
                .setContentText(service.getString(R.string.notification_running))
                .build());
    }
}
