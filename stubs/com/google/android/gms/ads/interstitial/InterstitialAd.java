/*
 * Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: no ad server is reached, every
 * load answers with an ad, and every show reports the ad shown, then dismissed by the user.
 */
package com.google.android.gms.ads.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public class InterstitialAd extends FullScreenAd {
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        callback.onAdLoaded(new InterstitialAd());
    }
}
