/*
 * Drives MainSettingsActivity under Robolectric to check the native ad, the backup interstitial,
 * and the remove-ads purchase and restore. Purchase results depend on
 * BillingClient.paidSkusForTests, and outcomes are read from toasts and the premium_value flag.
 */
package com.zenvenor.flashalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.zenvenor.flashalert.core.AdManager;
import com.zenvenor.flashalert.view.AllAppsActivity;
import com.zenvenor.flashalert.view.MainSettingsActivity;
import com.zenvenor.flashalerts.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class AdsAndBillingTest extends AppTestCase {
    private static final String PRODUCT = "com.zenvenor.flashalert.removeads";

    /**
     * setup() runs create, start and resume, so the activity is in the state of a normal launch.
     */
    private MainSettingsActivity open() {
        return Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
    }

    /**
     * The remove-ads row opens a dialog whose btn_rate button starts the purchase.
     */
    private static void buyFromTheVipDialog(MainSettingsActivity activity) {
        activity.findViewById(R.id.rl_remove_ads).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_rate).performClick();
    }

    private boolean premium() {
        return app.getSharedPreferences("Pref_FlashAlerts", 0).getBoolean("premium_value", false);
    }

    @Test
    public void mainScreenShowsTheNativeAdInItsContainer() {
        ViewGroup container = open().findViewById(R.id.native_ads_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertTrue(container.getChildAt(0) instanceof NativeAdView);
    }

    @Test
    public void backupInterstitialShowsOnlyWhenPermissionsAreHeld() {
        AdManager.preloadBackupInterstitialAd(app);
        open();
        assertNotNull(AdManager.backupInterstitialAd);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        open();
        assertNull(AdManager.backupInterstitialAd);
    }

    @Test
    public void premiumShowsNoAdsButTheAppListStillOpens() {
        // Premium must win even when every other condition for the interstitial is met. The ad
        // stays loaded, no show is logged, the ad container is hidden and empty, and the app-list
        // row goes straight to AllAppsActivity.
        prefs("premium_value", true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        grantNotificationAccess();
        AdManager.preloadBackupInterstitialAd(app);
        MainSettingsActivity activity = open();
        assertNotNull(AdManager.backupInterstitialAd);
        ViewGroup container = activity.findViewById(R.id.native_ads_container);
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
        activity.findViewById(R.id.rl_notification_apps).performClick();
        assertTrue(ShadowLog.getLogsForTag("AdmobUtils").stream().noneMatch(log -> log.msg.equals("onAdShowedFullScreenContent")));
        assertEquals(AllAppsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unpaidPurchaseFailsAndAPurchaseBeforeTheStoreConnectsIsRefused() {
        // No paid product is registered yet, so the purchase fails and premium stays false.
        buyFromTheVipDialog(open());
        assertEquals("Purchase Failure!", ShadowToast.getTextOfLatestToast());
        assertFalse(premium());

        // Pausing the main looper holds back the store connection callback, so launchPurchaseFlow
        // runs before the client is ready.
        shadowOf(Looper.getMainLooper()).pause();
        ActivityController<MainSettingsActivity> connecting = Robolectric.buildActivity(MainSettingsActivity.class).create();
        connecting.get().launchPurchaseFlow();
        assertEquals("Billing Client initialized failure", ShadowToast.getTextOfLatestToast());
        idle();
    }

    @Test
    public void paidPurchaseIsAcknowledgedSetsPremiumAndHidesTheAd() {
        // Registering the product as paid before launch makes the purchase succeed.
        BillingClient.paidSkusForTests.add(PRODUCT);
        MainSettingsActivity activity = open();
        buyFromTheVipDialog(activity);
        assertEquals("Purchase successful! Ads will be removed.", ShadowToast.getTextOfLatestToast());
        assertTrue(premium());
        assertEquals(View.GONE, activity.findViewById(R.id.native_ads_container).getVisibility());
    }

    @Test
    public void premiumRowRestoresOnlyAnOwnedPurchase() throws Exception {
        // With premium set, the same row restores instead of buying. The reply arrives later, so
        // the test waits for a toast.
        prefs("premium_value", true);
        MainSettingsActivity activity = open();
        activity.findViewById(R.id.rl_remove_ads).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Empty Purchase History!", ShadowToast.getTextOfLatestToast());

        BillingClient.paidSkusForTests.add(PRODUCT);
        activity.findViewById(R.id.rl_remove_ads).performClick();
        // Waits for the second toast, since until it appears the first one is still the latest.
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Restore purchase successful!", ShadowToast.getTextOfLatestToast());
    }
}
