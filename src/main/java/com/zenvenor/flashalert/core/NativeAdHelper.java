package com.zenvenor.flashalert.core;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class NativeAdHelper {
    private static void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
    }

    public static void showNativeAd(Activity activity, View view, String nativeAdUnit) {
    }
}
