/*
 * Stand-in for the Google Play Billing Library, which is not rebuilt here: no store is reached. It
 * answers as the store does for a user who has not paid; only a test may mark a product paid,
 * through BillingClient.paidSkusForTests.
 */
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
