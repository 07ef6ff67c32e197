/*
 * Shows or hides native_ads_container when a native ad load ends: the container is set to GONE on
 * failure, so it takes no space, and to VISIBLE on success. It is found in the given view when
 * that is not null, otherwise in the activity.
 */
package com.zenvenor.flashalert.core;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.zenvenor.flashalerts.R;

final class NativeAdListener extends AdListener {
    final View view;
    final Activity activity;

    NativeAdListener(View view, Activity activity) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        if (view != null) {
            view.findViewById(R.id.native_ads_container).setVisibility(View.GONE);
        } else {
            this.activity.findViewById(R.id.native_ads_container).setVisibility(View.GONE);
        }
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        if (view != null) {
            view.findViewById(R.id.native_ads_container).setVisibility(View.VISIBLE);
        } else {
            this.activity.findViewById(R.id.native_ads_container).setVisibility(View.VISIBLE);
        }
    }
}
