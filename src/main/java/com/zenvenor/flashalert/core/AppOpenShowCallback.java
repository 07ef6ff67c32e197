/*
 * Ends a showing app-open ad for one AppOpenAdManager. On dismissal or show failure it drops the
 * held ad and clears isShowingAd, so MainApp starts recording activities again. It then runs the
 * caller's completion callback and starts loading the next ad with the hosting activity.
 */
package com.zenvenor.flashalert.core;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.zenvenor.flashalert.MainApp;

class AppOpenShowCallback extends FullScreenContentCallback {
    final Activity activity;
    final AppOpenAdManager appOpenAdManager;
    final MainApp.OnCompleteCallback callback;

    AppOpenShowCallback(AppOpenAdManager appOpenAdManager, MainApp.OnCompleteCallback callback, Activity activity) {
        this.appOpenAdManager = appOpenAdManager;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // The ad must be dropped before loadAd runs: while a fresh ad is still held, isAdAvailable
        // returns true and loadAd would return without loading.
        AppOpenAdManager.setAppOpenAd(appOpenAdManager, null);
        appOpenAdManager.isShowingAd = false;
        Log.d("AppOpenAdManager", "onAdDismissedFullScreenContent.");
        callback.onComplete();
        appOpenAdManager.loadAd(activity);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        AppOpenAdManager.setAppOpenAd(appOpenAdManager, null);
        appOpenAdManager.isShowingAd = false;
        Log.d("AppOpenAdManager", "onAdFailedToShowFullScreenContent: " + adError.getMessage());
        callback.onComplete();
        appOpenAdManager.loadAd(activity);
    }

    @Override
    public void onAdShowedFullScreenContent() {
        // Nothing is cleared here; the ad stays held and isShowingAd stays true until dismissal or
        // failure.
        Log.d("AppOpenAdManager", "onAdShowedFullScreenContent.");
    }
}
