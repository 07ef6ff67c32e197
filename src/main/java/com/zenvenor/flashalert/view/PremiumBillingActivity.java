package com.zenvenor.flashalert.view;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.zenvenor.flashalerts.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base activity for buying and restoring a single in-app product with the Play Billing client,
 * recording ownership as the "premium_value" flag in the "Pref_FlashAlerts" preferences. onCreate
 * opens the prefs and starts the connection. Once setup succeeds, the product details are queried
 * and stored, and launchPurchaseFlow can only proceed after that. Purchase results reach
 * onPurchasesUpdated through purchasesListener, and a granted or restored purchase sets the flag
 * and calls onPremiumGranted, which subclasses implement.
 */
public abstract class PremiumBillingActivity extends AppCompatActivity {
    protected SharedPreferences prefs;
    protected static SharedPreferences.Editor sharedEditor;
    private BillingClient billingClient;
    private SkuDetails skuDetails;
    /**
     * Held as a field so that the same listener instance is handed to the client built in
     * startBillingConnection.
     */
    private final PurchasesUpdatedListener purchasesListener = (billingResult, purchases) -> onPurchasesUpdated(billingResult, purchases);

    /**
     * Get In-APP Products Info
     */
    private void querySkuDetails() {
        List<String> skuList = new ArrayList<>();
        // Only this one product id is queried, as an in-app item rather than a subscription.
        skuList.add("com.zenvenor.flashalert.removeads");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType("inapp");
        billingClient.querySkuDetailsAsync(params.build(),
                (billingResult, skuDetailsList) -> onSkuDetailsResponse(billingResult, skuDetailsList));
    }

    /**
     * Acknowledges the purchase and sets premium_value to true
     */
    private void handlePurchase(Purchase purchase) {
        // Purchase retrieved from your PurchasesUpdatedListener.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Grant entitlement to the user.
            if (!purchase.isAcknowledged()) {
                // Only a purchased item that is not yet acknowledged is acknowledged here. The
                // flag is set only after the acknowledgement returns OK, so on this path a pending
                // purchase or an already acknowledged one leaves the flag untouched.
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                if (billingClient != null) {
                    BillingClient finalBillingClient = billingClient;
                    finalBillingClient.acknowledgePurchase(acknowledgePurchaseParams,
                            new AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        prefs.edit().putBoolean("premium_value", true).apply();
                                        Toast.makeText(getApplicationContext(), "Purchase successful! Ads will be removed.", Toast.LENGTH_LONG).show();
                                        onPremiumGranted();
                                    }
                                }
                            });
                }
            }
        }
    }

    private void startBillingConnection() {
        // enablePendingPurchases must be called on the builder before build, and setListener
        // routes every purchase update to purchasesListener.
        billingClient = BillingClient.newBuilder(this)
                .setListener(purchasesListener)
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(
                new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        // Product details are requested only after a successful setup. On failure
                        // or disconnect skuDetails stays null, and launchPurchaseFlow then shows
                        // the initialization failure toast.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // The BillingClient is ready. You can query purchases here.
                            querySkuDetails();
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                    }
                });
    }

    private void onSkuDetailsResponse(BillingResult billingResult, List skuDetailsList) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && skuDetailsList != null
                && skuDetailsList.size() > 0) {
            // Keeps only the first details entry, which is the single product that was queried.
            skuDetails = (SkuDetails) skuDetailsList.get(0);
        }
    }

    private void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null
                && purchases.size() > 0) {
            for (Purchase purchase : (List<Purchase>) purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // ITEM_ALREADY_OWNED means the account already holds the product, so the flag is set
            // without acknowledging again.
            prefs.edit().putBoolean("premium_value", true).apply();
            Toast.makeText(getApplicationContext(), "Restore successful! Ads will be removed.", Toast.LENGTH_LONG).show();
            onPremiumGranted();
        }
        // Any other error, including a cancelled purchase flow.
        else {
            Toast.makeText(getApplicationContext(), "Purchase Failure!", Toast.LENGTH_LONG).show();
        }
    }

    public void launchPurchaseFlow() {
        // The checks run in order: an already-set flag stops first, then a missing client, missing
        // product details or a client that is not ready.
        if (prefs.getBoolean("premium_value", false)) {
            Toast.makeText(this, "You already purchase before!", Toast.LENGTH_SHORT).show();
        } else if (billingClient == null
                || skuDetails == null
                || !billingClient.isReady()) {
            Toast.makeText(this, "Billing Client initialized failure", Toast.LENGTH_SHORT).show();
        } else {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();

            billingClient.launchBillingFlow(this, billingFlowParams);
        }
    }

    /**
     * Query owned in-app purchases and set premium_value to true if the product is found.
     */
    @SuppressLint("StaticFieldLeak")
    public void restorePurchases() {
        if (billingClient != null) {
            // queryPurchases runs on a background thread and its result is handled on the main
            // thread in onPostExecute. When no client exists, nothing happens and no toast is
            // shown.
            new AsyncTask<Void, Void, Purchase.PurchasesResult>() {
                @Override
                protected Purchase.PurchasesResult doInBackground(Void... voids) {
                    return billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                }

                @Override
                protected void onPostExecute(Purchase.PurchasesResult result) {
                    super.onPostExecute(result);
                    // Response code 0 is BillingResponseCode.OK.
                    if (result != null && result.getResponseCode() == 0 && result.getPurchasesList() != null && result.getPurchasesList().size() > 0) {
                        for (Purchase purchase : result.getPurchasesList()) {
                            // The first purchase whose product id matches, ignoring case, sets the
                            // flag and returns early. Any other outcome, including an error
                            // response, falls through to the empty-history toast.
                            if (purchase.getSku().equalsIgnoreCase("com.zenvenor.flashalert.removeads")) {
                                prefs.edit().putBoolean("premium_value", true).apply();
                                Toast.makeText(getApplicationContext(), "Restore purchase successful!", Toast.LENGTH_LONG).show();
                                onPremiumGranted();
                                return;
                            }
                        }
                    }
                    Toast.makeText(getApplicationContext(), "Empty Purchase History!", Toast.LENGTH_LONG).show();
                }
            }.execute();
        }
    }

    abstract void onPremiumGranted();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*Set the navigation bar translucent only if the device's API >= 21*/
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(Color.parseColor("#05000000"));
        }

        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);

        // Both prefs and the billing client are set up here, before any purchase or restore method
        // can use them.
        prefs = getApplicationContext().getSharedPreferences("Pref_FlashAlerts", MODE_PRIVATE);
        sharedEditor = prefs.edit();

        startBillingConnection();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the connection only when the client is ready; a client that never finished setup is
        // left as it is.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Plays the slide-out transition whenever the activity pauses.
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_out_left);
    }
}
