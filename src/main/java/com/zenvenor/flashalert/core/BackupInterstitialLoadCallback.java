/*
 * Stores a loaded backup interstitial in AdManager.backupInterstitialAd and attaches show
 * callbacks. Those callbacks clear the field on show, dismissal or show failure, so
 * showBackupInterstitialAd displays each loaded ad at most once. Unlike the main interstitial's
 * callback, this one never calls the closed listener and never reloads. A new ad is loaded only by
 * another preloadBackupInterstitialAd call.
 */
package com.zenvenor.flashalert.core;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

final class BackupInterstitialLoadCallback extends InterstitialAdLoadCallback {
    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        super.onAdLoaded(interstitialAd);
        AdManager.backupInterstitialAd = interstitialAd;
        Log.i("AdmobUtils", "onAdLoaded");
        AdManager.backupInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                AdManager.backupInterstitialAd = null;
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                AdManager.backupInterstitialAd = null;
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                // The field is cleared as soon as the ad appears, so a second show call while it
                // is visible does nothing.
                AdManager.backupInterstitialAd = null;
            }
        });
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        // A load failure is only logged; backupInterstitialAd keeps whatever it held before.
        Log.i("AdmobUtils", "onAdFailedToLoad() with error: " + String.format("domain: %s, code: %d, message: %s", loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage()));
    }
}
