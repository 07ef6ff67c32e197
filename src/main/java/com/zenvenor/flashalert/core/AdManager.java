package com.zenvenor.flashalert.core;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class AdManager {


    public interface AdClosedListener {
        void onAdClosed();
    }

    /**
     * Filled by the load callbacks and set back to null once the ad shows, fails to show or is
     * dismissed; null means no ad is ready.
     */
    public static InterstitialAd interstitialAd;
    public static InterstitialAd backupInterstitialAd;

    /**
     * One process-wide listener; each call to setAdClosedListener replaces the previous one.
     */
    static AdClosedListener adClosedListener;

    public static void setAdClosedListener(AdClosedListener adClosedListener) {
        AdManager.adClosedListener = adClosedListener;
    }

    public static void loadInterstitialAd(final Context context) {
    }

    static void onInitializationComplete(InitializationStatus status) {
    }

    public static void preloadInterstitialAd(Context context) {
    }

    public static void preloadBackupInterstitialAd(Context context) {
    }

    public static void showBackupInterstitialAd(Activity activity) {
    }

    public static void showInterstitialAd(Activity activity) {
    }
}
