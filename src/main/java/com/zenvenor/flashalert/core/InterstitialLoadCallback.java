/*
 * Handles the result of loading the main interstitial. On success it stores the ad in
 * AdManager.interstitialAd and attaches show callbacks. The field is cleared as soon as the ad
 * shows, and the closed listener runs on dismissal or show failure, so a caller waiting after
 * showInterstitialAd goes on in every outcome. Only a dismissal starts loading the next ad, using
 * the context kept from the preload call. A load failure also calls the listener, even if no show
 * was requested.
 */
package com.zenvenor.flashalert.core;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

final class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    /**
     * Passed back to preloadInterstitialAd after a dismissal to load the next ad.
     */
    final Context context;

    InterstitialLoadCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        super.onAdLoaded(interstitialAd);
        Log.i("AdmobUtils", "onAdLoaded");
        AdManager.interstitialAd = interstitialAd;
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                Log.i("AdmobUtils", "onAdDismissedFullScreenContent");
                AdManager.interstitialAd = null;
                if (AdManager.adClosedListener != null) {
                    AdManager.adClosedListener.onAdClosed();
                }
                // Reloading happens only here. After a show failure or a load failure,
                // interstitialAd stays null until preloadInterstitialAd is called again.
                AdManager.preloadInterstitialAd(InterstitialLoadCallback.this.context);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                Log.i("AdmobUtils", "onAdFailedToShowFullScreenContent");
                AdManager.interstitialAd = null;
                if (AdManager.adClosedListener != null) {
                    AdManager.adClosedListener.onAdClosed();
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                Log.i("AdmobUtils", "onAdShowedFullScreenContent");
                // While the ad is visible the field is already null, so another showInterstitialAd
                // call goes straight to the closed listener.
                AdManager.interstitialAd = null;
            }
        });
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        Log.i("AdmobUtils", "onAdFailedToLoad() with error: " + String.format("domain: %s, code: %d, message: %s", loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage()));
        // This lets a caller waiting on the ad go on; the listener fires even when nobody has
        // asked to show an ad.
        if (AdManager.adClosedListener != null) {
            AdManager.adClosedListener.onAdClosed();
        }
    }
}
