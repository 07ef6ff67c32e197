/*
 * Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: no ad server is reached, every
 * load answers with an ad, and every show reports the ad shown, then dismissed by the user.
 */
package com.google.android.gms.ads;

import android.app.Activity;

/**
 * What the interstitial and app-open ads share: showing reports the ad shown, then dismissed.
 */
public abstract class FullScreenAd {
    private FullScreenContentCallback callback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdDismissedFullScreenContent();
        }
    }
}
