package com.zenvenor.flashalert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.zenvenor.flashalert.core.AdManager;
import com.zenvenor.flashalert.core.AlertSettings;
import com.zenvenor.flashalert.core.PreferencesUtil;
import com.zenvenor.flashalert.service.NotifyService;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Each test runs as in a fresh process: Robolectric keeps the app's static state from test to
 * test, so each test leaves the singletons, ad slots and process lifecycle as a new process finds
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each switch of camera 0's torch, as {1 on or 0 off, uptime in ms}.
     */
    protected final List<long[]> torch = Collections.synchronizedList(new ArrayList<>());

    private static void set(Object owner, Class<?> type, String field, Object value) throws Exception {
        Field declared = type.getDeclaredField(field);
        declared.setAccessible(true);
        declared.set(owner, value);
    }

    @After
    public void endProcess() throws Exception {
        set(null, PreferencesUtil.class, "instance", null);
        set(null, AlertSettings.class, "instance", null);
        AdManager.interstitialAd = null;
        AdManager.backupInterstitialAd = null;
        AdManager.setAdClosedListener(null);
        BillingClient.paidSkusForTests.clear();
        LifecycleOwner process = ProcessLifecycleOwner.get();
        set(process, ProcessLifecycleOwner.class, "mRegistry", new LifecycleRegistry(process));
        for (String counter : new String[]{"mStartedCounter", "mResumedCounter"}) {
            set(process, ProcessLifecycleOwner.class, counter, 0);
        }
        for (String sent : new String[]{"mPauseSent", "mStopSent"}) {
            set(process, ProcessLifecycleOwner.class, sent, true);
        }
    }

    /**
     * Adds cameras with a torch up to the count and records the switches of the first one.
     */
    protected void addCameras(int count) throws Exception {
        CameraManager cameraManager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        for (int i = cameraManager.getCameraIdList().length; i < count; i++) {
            shadowOf(cameraManager).addCamera(String.valueOf(i), ShadowCameraCharacteristics.newCameraCharacteristics());
        }
        cameraManager.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                if (cameraId.equals("0")) {
                    torch.add(new long[]{enabled ? 1 : 0, SystemClock.uptimeMillis()});
                }
            }
        }, null);
    }

    protected long torchOnCount() {
        synchronized (torch) {
            return torch.stream().filter(event -> event[0] == 1).count();
        }
    }

    /**
     * Every recorded blink is on for onMs and off for offMs, and the torch ends off.
     */
    protected void assertBlinks(long onMs, long offMs) {
        synchronized (torch) {
            for (int i = 1; i < torch.size(); i++) {
                long[] event = torch.get(i);
                org.junit.Assert.assertEquals(event[0] == 0 ? onMs : offMs, event[1] - torch.get(i - 1)[1]);
            }
            org.junit.Assert.assertEquals(0, torch.get(torch.size() - 1)[0]);
        }
    }

    /**
     * Turns on the app's notification access, as the user does in the system settings.
     */
    protected void grantNotificationAccess() {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NotifyService.class.getName());
    }

    protected void battery(int level) {
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, level);
    }

    protected void prefs(String key, Object value) {
        android.content.SharedPreferences.Editor editor = app.getSharedPreferences("Pref_FlashAlerts", 0).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putInt(key, (Integer) value);
        }
        editor.apply();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, for work that finishes on another thread.
     */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /**
     * The shown view under root whose text is the given one, or null.
     */
    protected static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
