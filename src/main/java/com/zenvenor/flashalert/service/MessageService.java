/*
 * Each start builds one flash run from the SMS timings in Pref_FlashAlerts (defaults 250 on, 250
 * off, 2 times, module 0). It runs that flash on a new thread, so onStartCommand returns at once.
 */
package com.zenvenor.flashalert.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.zenvenor.flashalert.core.AlertSettings;
import com.zenvenor.flashalert.core.FlashThread;

/**
 * Blinks the torch once with the SMS pattern for an incoming message, then stops.
 */
public class MessageService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences prefs = getSharedPreferences("Pref_FlashAlerts", MODE_PRIVATE);
        FlashThread flashThread = new FlashThread(this, prefs.getInt("sms_on_length_value", 250),
                prefs.getInt("sms_off_length_value", 250), prefs.getInt("sms_times_value", 2),
                prefs.getInt("flash_module", 0));
        // run() is called directly, so the flash finishes on this thread before stopSelf.
        // stopSelf(startId) ends the service only if no later start came in, so overlapping
        // messages keep it alive until the newest run is done.
        new Thread(() -> {
            if (AlertSettings.hasBatteryForFlash(this)) {
                flashThread.run();
            }
            stopSelf(startId);
        }).start();
        return START_NOT_STICKY;
    }
}
