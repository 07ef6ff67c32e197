/*
 * Process-wide singleton around a PreferenceStore that stores whether the lockscreen option is on.
 * The first getInstance call fixes the context and the store; later calls return that same
 * instance and ignore the context they pass.
 */
package com.zenvenor.flashalert.core;

import android.content.Context;
import android.util.Log;

import preference.storage.base.PreferenceStore;

public class PreferencesUtil {
    private static PreferencesUtil instance;
    private Context context;
    private PreferenceStore preferences;

    private PreferencesUtil(Context context) {
        this.context = context;
        this.preferences = new PreferenceStore(context);
    }

    public static PreferencesUtil getInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesUtil(context);
        }
        return instance;
    }

    public boolean isOpenLockscreens() {
        // Reads false when the value was never saved.
        return this.preferences.getBoolean("key_open_lockscreens", false);
    }

    public void setOpenLockscreens(boolean isActivate) {
        Log.d("PreferencesUtil", "setChargingScreen" + isActivate);
        this.preferences.putBoolean("key_open_lockscreens", isActivate);
    }
}
