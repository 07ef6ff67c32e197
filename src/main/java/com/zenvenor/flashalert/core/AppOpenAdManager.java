package com.zenvenor.flashalert.core;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.zenvenor.flashalert.MainApp;

import java.util.Date;

public class AppOpenAdManager {
    private static final String AD_UNIT = "ca-app-pub-0000000000000000/0000000003";
    private AppOpenAd appOpenAd = null;
    boolean isLoading = false;
    public boolean isShowingAd = false;
    long loadTime = 0;

    /**
     * A held ad counts only within 4 hours of its load. Before the first load, loadTime is 0 and
     * appOpenAd is null.
     */
    private boolean isAdAvailable() {
        return this.appOpenAd != null && isLoadTimeWithin(4L);
    }

    private boolean isLoadTimeWithin(long numHours) {
        // 4 hours is 4 × 3,600,000 = 14,400,000 ms.
        return new Date().getTime() - this.loadTime < numHours * 3600000;
    }

    public void showAdIfAvailable(Activity activity) {
        // No-op completion for callers that need nothing after the ad.
        showAdWithCallback(activity, () -> {

        });
    }

    // Lets the load and show callbacks replace the held ad
    static AppOpenAd setAppOpenAd(AppOpenAdManager manager, AppOpenAd ad) {
        manager.appOpenAd = ad;
        return ad;
    }

    final void loadAd(Context context) {
        if (isLoading || isAdAvailable()) {
            return;
        }
        isLoading = true;
        AppOpenAd.load(context, AD_UNIT, new AdRequest.Builder().build(), new AppOpenLoadCallback(this));
    }

    /**
     * With no ad to show, or for a premium user, the callback runs at once and an ad is loaded for
     * the next time.
     */
    public void showAdWithCallback(Activity activity, MainApp.OnCompleteCallback callback) {
        if (AdManager.isPremium(activity) || !isAdAvailable()) {
            callback.onComplete();
            loadAd(activity);
            return;
        }
        appOpenAd.setFullScreenContentCallback(new AppOpenShowCallback(this, callback, activity));
        isShowingAd = true;
        appOpenAd.show(activity);
    }
}
