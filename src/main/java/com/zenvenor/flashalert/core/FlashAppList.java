/*
 * Stores the packages chosen to flash as one string set under a single key. Each change reads the
 * whole set, edits a private copy and writes the copy back.
 */
package com.zenvenor.flashalert.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The packages whose notifications flash, kept in the "Pref_FlashAlerts" preferences.
 */
public class FlashAppList {
    private static final String KEY = "flash_app_packages";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("Pref_FlashAlerts", Context.MODE_PRIVATE);
    }

    /**
     * A copy, so callers may change it freely.
     */
    public static Set<String> getEnabledPackages(Context context) {
        return new HashSet<>(prefs(context).getStringSet(KEY, new HashSet<>()));
    }

    public static void setEnabled(Context context, String packageName, boolean enabled) {
        Set<String> packages = getEnabledPackages(context);
        if (enabled) {
            packages.add(packageName);
        } else {
            packages.remove(packageName);
        }
        // The edited copy is written, not the set the preferences returned. Adding a name already
        // present, or removing one that is absent, writes the set unchanged. apply() saves
        // asynchronously.
        prefs(context).edit().putStringSet(KEY, packages).apply();
    }
}
