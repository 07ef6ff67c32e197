/*
 * Sets up app-wide state when the process starts and shows an app-open ad each time the app
 * returns to the foreground. onCreate maps the three generic font families to bundled Roboto
 * assets, starts the Mobile Ads SDK, and registers this object twice: as activity lifecycle
 * callbacks and as a process lifecycle observer. onActivityStarted records the latest started
 * activity in currentActivity. On the process ON_START event, onMoveToForeground passes that
 * activity to AppOpenAdManager. The manager's isShowingAd flag is shared state between the two
 * paths: while an ad is up, newly started activities are not recorded.
 */
package com.zenvenor.flashalert;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.zenvenor.flashalert.core.AdManager;
import com.zenvenor.flashalert.core.AppOpenAdManager;
import com.zenvenor.flashalert.core.TypefaceUtil;

public class MainApp extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    private AppOpenAdManager appOpenAdManager;
    /**
     * The last activity started while no app-open ad was showing; it is the host passed to
     * showAdIfAvailable, and it stays null until the first activity starts.
     */
    private Activity currentActivity;
    /**
     * Run by AppOpenAdManager when an app-open ad flow ends, whether the ad was shown, skipped or
     * failed to show.
     */
    public interface OnCompleteCallback {

        void onComplete();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStarted(Activity activity) {
        // While an app-open ad is showing, activities started during that time are not recorded,
        // so the held activity stays the one the ad was launched over.
        if (!appOpenAdManager.isShowingAd) {
            currentActivity = activity;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        Log.e("MainApp", "onCreate");
        // Each call passes a generic family name and the asset path of the bundled font that
        // should stand in for it.
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Roboto-Bold.ttf");
        TypefaceUtil.overrideFont(getApplicationContext(), "MONOSPACE", "fonts/Roboto-Medium.ttf");
        TypefaceUtil.overrideFont(getApplicationContext(), "SANS_SERIF", "fonts/Roboto-Regular.ttf");
        // Despite its name, this only initializes the Mobile Ads SDK; no interstitial is loaded
        // here.
        AdManager.loadInterstitialAd(this);
        // Observing the process lifecycle is what delivers ON_START to onMoveToForeground, through
        // MainApp_LifecycleAdapter.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        appOpenAdManager = new AppOpenAdManager();
    }

    /**
     * Process-level ON_START fires when the app as a whole comes to the foreground, not on every
     * activity start.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        Activity activity = currentActivity;
        // No ad is shown before any activity has started, or when the recorded activity's class
        // name contains "Splash", so a splash screen never hosts the ad.
        if (activity != null && !activity.getComponentName().getClassName().contains("Splash")) {
            appOpenAdManager.showAdIfAvailable(currentActivity);
        }
    }
}
