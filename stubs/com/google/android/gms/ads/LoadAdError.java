/*
 * Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: no ad server is reached, every
 * load answers with an ad, and every show reports the ad shown, then dismissed by the user.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
