/*
 * The screen-on receiver lives exactly as long as the service: it is registered in onCreate and
 * removed in onDestroy. onStartCommand only puts the service in the foreground and asks to be
 * recreated if it is killed.
 */
package com.zenvenor.flashalert.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

import com.zenvenor.flashalert.view.ChargeScreenActivity;

/**
 * Opens the charging screen whenever the screen turns on while the device charges.
 */
public class ScreenStatusService extends Service {
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The charging state is checked at each screen-on rather than once, so plugging in or
            // out later is honoured. NEW_TASK is needed because the activity is started from a
            // service, not from an activity.
            if (((BatteryManager) getSystemService(BATTERY_SERVICE)).isCharging()) {
                startActivity(new Intent(context, ChargeScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ServiceNotification.startForeground(this, 2);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenReceiver);
        super.onDestroy();
    }
}
