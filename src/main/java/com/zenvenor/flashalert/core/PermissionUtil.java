/*
 * Interprets runtime permission state. arePermissionsDenied returns false as soon as any
 * permission should show a rationale, and true otherwise, including for an empty array.
 * isAllGranted requires at least one result and every result to be PERMISSION_GRANTED.
 */
package com.zenvenor.flashalert.core;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public abstract class PermissionUtil {

    public static boolean arePermissionsDenied(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAllGranted(int[] grantResults) {
        // An empty results array counts as not granted, so, for example, a request that returns no
        // results is treated as a refusal.
        if (grantResults.length < 1) {
            return false;
        }
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
