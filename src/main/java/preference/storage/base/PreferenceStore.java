/*
 * A thin wrapper over the default shared preferences, a different file from the Pref_FlashAlerts
 * preferences that FlashAppList and the services use. Only booleans are read and written.
 */
package preference.storage.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Keeps values across restarts in the app's default shared preferences.
 */
public class PreferenceStore {
    private final SharedPreferences preferences;

    public PreferenceStore(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return this.preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply() writes asynchronously, but a read right after still sees the new value.
        this.preferences.edit().putBoolean(key, value).apply();
    }
}
