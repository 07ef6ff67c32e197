/*
 * Singleton whose onAdEvent is the listener handed to MobileAds.initialize; it forwards the
 * initialization status to AdManager.
 */
package com.zenvenor.flashalert.core;

import com.google.android.gms.ads.initialization.InitializationStatus;

public final class AdHelper {
    public static final AdHelper instance = new AdHelper();

    private AdHelper() {
    }

    public final void onAdEvent(InitializationStatus event) {
        AdManager.onInitializationComplete(event);
    }
}
