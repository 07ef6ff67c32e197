/*
 * Receives the result of one app-open ad load for its AppOpenAdManager. isLoading is cleared on
 * both success and failure, so the next loadAd call can try again. On success it stores the ad and
 * the load time; isAdAvailable uses that time to treat the ad as expired after four hours.
 */
package com.zenvenor.flashalert.core;

import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

class AppOpenLoadCallback extends AppOpenAd.AppOpenAdLoadCallback {
    final AppOpenAdManager appOpenAdManager;

    AppOpenLoadCallback(AppOpenAdManager appOpenAdManager) {
        this.appOpenAdManager = appOpenAdManager;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        appOpenAdManager.isLoading = false;
        Log.d("AppOpenAdManager", "onAdFailedToLoad: " + loadAdError.getMessage());
    }

    @Override
    public void onAdLoaded(AppOpenAd ad) {
        AppOpenAdManager.setAppOpenAd(appOpenAdManager, ad);
        appOpenAdManager.isLoading = false;
        // For example, an ad loaded at time T counts as available until T + 4 × 3,600,000 ms,
        // which is four hours later.
        appOpenAdManager.loadTime = new Date().getTime();
        Log.d("AppOpenAdManager", "onAdLoaded.");
    }
}
