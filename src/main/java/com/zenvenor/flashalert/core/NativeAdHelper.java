/*
 * Loads a native ad into the native_ads_container layout, and does nothing for premium users. Each
 * loaded ad is wrapped in a new NativeAdView that carries only a headline TextView, and that view
 * replaces whatever the container held. NativeAdListener, attached to the same loader, separately
 * shows the container on success or hides it on failure. Both look up the container the same way:
 * in the given view when it is not null, otherwise in the activity.
 */
package com.zenvenor.flashalert.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.zenvenor.flashalerts.R;

public class NativeAdHelper {
    /**
     * The headline is the only asset set. setNativeAd is called last, after the headline view has
     * been added and registered.
     */
    private static void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        TextView headlineView = new TextView(adView.getContext());
        headlineView.setText(nativeAd.getHeadline());
        adView.addView(headlineView);
        adView.setHeadlineView(headlineView);
        adView.setNativeAd(nativeAd);
    }

    /**
     * Loads a native ad into native_ads_container, found in the given view or, when that is null,
     * in the activity.
     */
    public static void showNativeAd(Activity activity, View view, String nativeAdUnit) {
        if (AdManager.isPremium(activity)) {
            return;
        }
        new AdLoader.Builder(activity, nativeAdUnit)
                .forNativeAd(nativeAd -> {
                    NativeAdView adView = new NativeAdView(activity);
                    populateNativeAdView(nativeAd, adView);
                    // The container is looked up only once the ad arrives. removeAllViews makes a
                    // repeated call replace the earlier ad instead of stacking a second one.
                    ViewGroup container = view != null ? view.findViewById(R.id.native_ads_container)
                            : activity.findViewById(R.id.native_ads_container);
                    container.removeAllViews();
                    container.addView(adView);
                })
                .withAdListener(new NativeAdListener(view, activity))
                .build()
                .loadAd(new AdRequest.Builder().build());
    }
}
