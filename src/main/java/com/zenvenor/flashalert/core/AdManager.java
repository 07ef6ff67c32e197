/*
 * Holds the app's interstitial ads in static fields and shows them unless the user is premium.
 * loadInterstitialAd only starts the SDK. The preload methods fill interstitialAd and
 * backupInterstitialAd through their load callbacks, which also clear these fields once an ad is
 * used. showInterstitialAd depends on the single adClosedListener to let a caller continue after
 * the ad closes, or straight away when none is ready.
 */
package com.zenvenor.flashalert.core;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class AdManager {
    private static final String INTERSTITIAL_AD_UNIT = "ca-app-pub-0000000000000000/0000000001";
    private static final String BACKUP_INTERSTITIAL_AD_UNIT = "ca-app-pub-0000000000000000/0000000002";

    public interface AdClosedListener {
        void onAdClosed();
    }

    /**
     * Null until a preload succeeds; the load callback sets it back to null as soon as the ad
     * shows or fails to show, so each loaded ad is shown at most once.
     */
    public static InterstitialAd interstitialAd;
    public static InterstitialAd backupInterstitialAd;

    /**
     * Only one listener is held; setAdClosedListener replaces any earlier one.
     * InterstitialLoadCallback also calls it on dismiss, show failure and load failure.
     */
    static AdClosedListener adClosedListener;

    public static void setAdClosedListener(AdClosedListener adClosedListener) {
        AdManager.adClosedListener = adClosedListener;
    }

    /**
     * True once "remove ads" is bought; then no ad shows.
     */
    static boolean isPremium(Context context) {
        return context.getSharedPreferences("Pref_FlashAlerts", Context.MODE_PRIVATE).getBoolean("premium_value", false);
    }

    public static void loadInterstitialAd(final Context context) {
        // The completion result goes through AdHelper to onInitializationComplete, which only logs
        // it.
        MobileAds.initialize(context, AdHelper.instance::onAdEvent);
    }

    static void onInitializationComplete(InitializationStatus status) {
        Log.i("AdmobUtils", "onInitializationComplete");
    }

    public static void preloadInterstitialAd(Context context) {
        // The ad arrives asynchronously in InterstitialLoadCallback, which stores it and keeps
        // this context for the reload after dismissal.
        InterstitialAd.load(context, INTERSTITIAL_AD_UNIT, new AdRequest.Builder().build(), new InterstitialLoadCallback(context));
    }

    public static void preloadBackupInterstitialAd(Context context) {
        InterstitialAd.load(context, BACKUP_INTERSTITIAL_AD_UNIT, new AdRequest.Builder().build(), new BackupInterstitialLoadCallback());
    }

    public static void showBackupInterstitialAd(Activity activity) {
        // Unlike showInterstitialAd, this calls no listener, so nothing happens when no backup ad
        // is loaded or the user is premium.
        if (backupInterstitialAd != null && !isPremium(activity)) {
            backupInterstitialAd.show(activity);
        }
    }

    /**
     * With no ad to show, the closed listener runs at once, so a caller waiting on the ad goes on.
     */
    public static void showInterstitialAd(Activity activity) {
        if (interstitialAd != null && !isPremium(activity)) {
            interstitialAd.show(activity);
        } else if (adClosedListener != null) {
            adClosedListener.onAdClosed();
        }
    }
}
