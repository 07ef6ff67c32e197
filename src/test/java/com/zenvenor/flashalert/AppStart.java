package com.zenvenor.flashalert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The app's start on its host here, Robolectric, which plays Android: the host brings MainApp up
 * from the manifest; this creates the manifest's content providers, which Robolectric leaves out,
 * starts the launcher activity, lets the splash delay pass and starts the activity that the splash
 * asked for, printing each activity that comes up. It is the start, not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Creates the manifest's providers and starts the app's launcher activity.
     */
    public static ActivityController<? extends Activity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager packageManager = app.getPackageManager();
        for (ProviderInfo provider : packageManager.getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        return start(packageManager.getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Starts the activity the intent names, as Android would, and prints it.
     */
    public static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        ActivityController<? extends Activity> activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        System.out.println("Started " + activity.get().getClass().getName());
        return activity;
    }

    @Test
    public void start() throws Exception {
        Activity splash = launch().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        start(shadowOf(splash).getNextStartedActivity());
    }
}
