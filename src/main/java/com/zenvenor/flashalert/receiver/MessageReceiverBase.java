/*
 * Shared receiver for SMS and MMS broadcasts. Unless the action is a phone-state change, it asks
 * AlertSettings whether an "incoming_sms" alert may show and, if so, starts MessageService with
 * the same action.
 */
package com.zenvenor.flashalert.receiver;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.zenvenor.flashalert.core.AlertSettings;
import com.zenvenor.flashalert.service.MessageService;

public class MessageReceiverBase extends WakefulBroadcastReceiver {
    private static final String TAG = MessageReceiverBase.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "OnReceive");
        if (intent == null)
            return;
        String action = intent.getAction();
        // Phone-state changes are ignored here; PhoneReceiver handles that action.
        if (!action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            if (!AlertSettings.getInstance(context.getApplicationContext()).shouldShowAlert(context.getApplicationContext(), "incoming_sms")) {
                return;
            }
            // Only the action is forwarded; the broadcast's extras are not copied to the service
            // intent.
            Intent msgintent = new Intent(context, MessageService.class)
                    .setAction(action);
            context.startService(msgintent);
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }
}
