/*
 * Drives the app end to end under Robolectric: AppStart launches the splash, the main looper's
 * virtual clock is moved past the splash delay, and the tests check the screen the splash asks
 * for, the typefaces set at start and how many app-open ads are shown. Ad showings are counted
 * from Robolectric's captured log, so the helpers share only the main looper's clock and that log.
 * AppTestCase's endProcess is also called inside a test, to read settings back as a new process
 * would.
 */
package com.zenvenor.flashalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Looper;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;
import com.google.android.material.theme.a.MaterialThemeOverlay;
import com.zenvenor.flashalert.core.PreferencesUtil;
import com.zenvenor.flashalert.view.MainSettingsActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

public class AppTest extends AppTestCase {

    /**
     * Moves the main looper's virtual clock forward by ms and runs every task that falls due in
     * that span.
     */
    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The message must match exactly, trailing period included, or nothing is counted.
     */
    private static long appOpenAdsShown() {
        return ShadowLog.getLogsForTag("AppOpenAdManager").stream()
                .filter(log -> log.msg.equals("onAdShowedFullScreenContent.")).count();
    }

    /**
     * Sends the app to the background and back, twice: the first return loads an app-open ad.
     */
    private static void leaveAndReturnTwice(ActivityController<? extends Activity> activity) {
        // Two rounds, because the first return only loads the ad, so only the second return can
        // show it.
        for (int i = 0; i < 2; i++) {
            activity.pause().stop();
            // The app stays stopped for 1000 ms, which is longer than ProcessLifecycleOwner waits
            // before it reports the process as stopped.
            later(1000);
            activity.restart().resume();
        }
    }

    /**
     * Lets the splash delay pass, starts the main screen the splash asked for and ends the splash.
     */
    private static ActivityController<? extends Activity> mainAfter(ActivityController<? extends Activity> splash) throws Exception {
        // 3500 ms is enough for the splash to ask for the next screen; the startup test shows
        // nothing is asked for at 3400 ms.
        later(3500);
        ActivityController<? extends Activity> main = AppStart.start(shadowOf(splash.get()).getNextStartedActivity());
        // Ending the splash leaves the main screen as the only started activity, so its own pause
        // and stop send the app to the background.
        splash.pause().stop().destroy();
        return main;
    }

    @Test
    public void startShowsSplashThenMainSettingsInTheAssetFonts() throws Exception {
        Activity splash = AppStart.launch().get();
        // Together with the next 100 ms, this places the splash's switch after 3400 ms and no
        // later than 3500 ms.
        later(3400);
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        later(100);
        assertEquals(MainSettingsActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The serif, monospace and sans-serif defaults are expected to be replaced by the bold,
        // medium and regular asset fonts.
        assertEquals("fonts/Roboto-Bold.ttf", shadowOf(Typeface.SERIF).getFontDescription().getFamilyName());
        assertEquals("fonts/Roboto-Medium.ttf", shadowOf(Typeface.MONOSPACE).getFontDescription().getFamilyName());
        assertEquals("fonts/Roboto-Regular.ttf", shadowOf(Typeface.SANS_SERIF).getFontDescription().getFamilyName());
    }

    @Test
    public void appOpenAdShowsOnReturnToTheForegroundButNeverOverTheSplash() throws Exception {
        ActivityController<? extends Activity> splash = AppStart.launch();
        leaveAndReturnTwice(splash);
        // Both returns happen while the splash is in front, so no ad may show yet.
        assertEquals(0, appOpenAdsShown());
        leaveAndReturnTwice(mainAfter(splash));
        // Behind the main screen, the two returns together show exactly one ad.
        assertEquals(1, appOpenAdsShown());
    }

    @Test
    public void noAppOpenAdForPremium() throws Exception {
        // The flag is stored before launch, so the app reads it while starting.
        prefs("premium_value", true);
        leaveAndReturnTwice(mainAfter(AppStart.launch()));
        assertEquals(0, appOpenAdsShown());
    }

    @Test
    public void chargingScreenOptionSurvivesANewProcess() throws Exception {
        PreferencesUtil.getInstance(app).setOpenLockscreens(true);
        // Clears the preferences singleton, so the next getInstance has to read the option back
        // from storage.
        endProcess();
        assertTrue(PreferencesUtil.getInstance(app).isOpenLockscreens());
    }

    @Test
    public void materialThemeOverlayWrapsTheContextOnce() {
        Context wrapped = MaterialThemeOverlay.wrap(app, null, 0, R.style.Widget_MaterialComponents_BottomAppBar_Colored);
        // Wrapping with the colored bottom app bar style gives a ContextThemeWrapper that carries
        // the primary bottom app bar overlay.
        assertEquals(R.style.ThemeOverlay_MaterialComponents_BottomAppBar_Primary, ((ContextThemeWrapper) wrapped).getThemeResId());
        // A context that is already wrapped comes back as the same object, so it is never wrapped
        // twice.
        assertSame(wrapped, MaterialThemeOverlay.wrap(wrapped, null, 0, R.style.Widget_MaterialComponents_BottomAppBar_Colored));
        // With style 0 the application context is returned unchanged.
        assertSame(app, MaterialThemeOverlay.wrap(app, null, 0, 0));
    }
}
