/*
 * Forwards phone-state broadcasts to CallService when AlertSettings allows an "incoming_call"
 * alert. The service gets the same action plus the incoming number and call state extras. It is
 * started as a foreground service on Android O and later.
 */
package com.zenvenor.flashalert.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zenvenor.flashalert.core.AlertSettings;
import com.zenvenor.flashalert.service.CallService;

public class PhoneReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("PhoneReceiver", "onReceive");
        String action = intent.getAction();
        // Other actions are dropped. Every state change, including idle and off-hook, passes this
        // check, so the forwarded state extra is what tells them apart.
        if (!action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            return;
        }
        if (!AlertSettings.getInstance(context.getApplicationContext()).shouldShowAlert(context.getApplicationContext(), "incoming_call")) {
            Log.e("PhoneReceiver", "Receiver return");
            return;
        }
        Intent callintent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The number extra may be null when the broadcast does not carry it; it is forwarded
            // as is.
            callintent = new Intent(context, CallService.class).setAction(action)
                    .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER))
                    .putExtra(TelephonyManager.EXTRA_STATE, intent.getStringExtra(TelephonyManager.EXTRA_STATE));
            context.startForegroundService(callintent);
        } else {
            callintent = new Intent(context, CallService.class).setAction(action)
                    .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER))
                    .putExtra(TelephonyManager.EXTRA_STATE, intent.getStringExtra(TelephonyManager.EXTRA_STATE));
            context.startService(callintent);
        }
    }
}
