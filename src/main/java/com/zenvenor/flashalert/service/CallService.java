package com.zenvenor.flashalert.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zenvenor.flashalert.core.AlertSettings;
import com.zenvenor.flashalert.core.FlashThread;
import com.zenvenor.flashalert.receiver.VolumeObserver;

/**
 * Blinks the torch with the call pattern while the phone rings; when the call is answered or ends,
 * it stops the flash and itself.
 */
public class CallService extends Service {
    private FlashThread flashThread;
    private VolumeObserver volumeObserver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ServiceNotification.startForeground(this, 1);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
            // The phone reports ringing more than once for one call; one flash runs at a time.
            if (flashThread == null && AlertSettings.hasBatteryForFlash(this)) {
                SharedPreferences prefs = getSharedPreferences("Pref_FlashAlerts", MODE_PRIVATE);
                flashThread = new FlashThread(this, prefs.getInt("call_on_length_value", 250),
                        prefs.getInt("call_off_length_value", 250), Integer.MAX_VALUE, prefs.getInt("flash_module", 0));
                new Thread(flashThread).start();
                volumeObserver = new VolumeObserver(this, new Handler(Looper.getMainLooper()), flashThread);
                getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
            }
        } else {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (flashThread != null) {
            flashThread.setRunning(false);
            getContentResolver().unregisterContentObserver(volumeObserver);
        }
        super.onDestroy();
    }
}
