package com.zenvenor.flashalert.core;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public abstract class PermissionUtil {

    /**
     * True only when no permission would show a rationale, and true for an empty array. The
     * rationale check is false both before the first request and after a permanent denial.
     */
    public static boolean arePermissionsDenied(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            boolean arePermissionsEnabled = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            if (arePermissionsEnabled) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAllGranted(int[] grantResults) {
        // An empty result, such as from a cancelled request, counts as not granted.
        if (grantResults.length < 1) {
            return false;
        }
        for (int grantResult : grantResults) {
            // 0 is PackageManager.PERMISSION_GRANTED.
            if (grantResult != 0) {
                return false;
            }
        }
        return true;
    }
}
