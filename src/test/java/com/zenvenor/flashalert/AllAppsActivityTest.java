/*
 * Exercises the app picker end to end. It installs launcher apps, waits for the list to load off
 * the main thread, searches and taps rows in AllAppsActivity, then posts notifications to
 * NotifyService and looks for its flash log line and torch switch-ons.
 */
package com.zenvenor.flashalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.zenvenor.flashalert.core.FlashAppList;
import com.zenvenor.flashalert.service.NotifyService;
import com.zenvenor.flashalert.view.AllAppsActivity;
import com.zenvenor.flashalert.view.AppListItem;
import com.zenvenor.flashalerts.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class AllAppsActivityTest extends AppTestCase {

    /**
     * Registers the package with a label, a Main activity and an ACTION_MAIN / CATEGORY_LAUNCHER
     * filter, which is what the adapter's launcher query finds.
     */
    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    private static List<String> labels(ListAdapter adapter) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Reads through the adapter, so only the rows left by the current search are returned.
            labels.add(((AppListItem) adapter.getItem(i)).label);
        }
        return labels;
    }

    private boolean flashes(NotifyService service, String packageName) {
        // Log lines from before the post are counted and skipped, so a flash from an earlier call
        // cannot make this one look positive.
        int before = ShadowLog.getLogsForTag(NotifyService.TAG).size();
        // The notification comes from packageName with an empty Notification, so the package alone
        // decides the outcome.
        service.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null, 0, 0,
                new Notification(), Process.myUserHandle(), null, 0));
        return ShadowLog.getLogsForTag(NotifyService.TAG).subList(before, ShadowLog.getLogsForTag(NotifyService.TAG).size())
                .stream().anyMatch(log -> log.msg.equals("new thread notification"));
    }

    @Test
    public void listsLauncherAppsFiltersThemAndTappedAppsNotificationsFlash() throws Exception {
        // Gives the torch a camera to switch, whose switch-ons torchOnCount later counts.
        addCameras(1);
        install("com.example.chat", "Chat");
        install("com.example.mail", "Mail");
        ActivityController<AllAppsActivity> controller = Robolectric.buildActivity(AllAppsActivity.class).setup();
        AllAppsActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.lv_app);
        // Waited for, because the apps load on a worker thread.
        await(() -> list.getVisibility() == View.VISIBLE);
        assertTrue(labels(list.getAdapter()).containsAll(List.of("Chat", "Mail")));
        // Without notification access the status reads OFF and the list is disabled.
        assertEquals("OFF", ((TextView) activity.findViewById(R.id.display_status)).getText().toString());
        assertFalse(list.isEnabled());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("MA", false);
        // The adapter lower-cases "MA", so only "Mail" is left, at position 0.
        assertEquals(List.of("Mail"), labels(list.getAdapter()));
        View row = list.getAdapter().getView(0, null, list);
        // Tapping the row turns Mail on and stores its package.
        list.performItemClick(row, 0, 0);
        assertEquals(java.util.Set.of("com.example.mail"), FlashAppList.getEnabledPackages(app));

        // The service is only created, and its callback is called directly.
        NotifyService service = Robolectric.buildService(NotifyService.class).create().get();
        // Chat was never enabled, so its notification logs no flash, while Mail's does.
        assertFalse(flashes(service, "com.example.chat"));
        assertTrue(flashes(service, "com.example.mail"));
        // Waits until the torch has been switched on twice, then confirms the count is exactly
        // two.
        await(() -> torchOnCount() == 2);
        assertEquals(2, torchOnCount());

        grantNotificationAccess();
        // Pausing and resuming makes the activity show the new access state: ON, with the list
        // enabled.
        controller.pause().resume();
        assertEquals("ON", ((TextView) activity.findViewById(R.id.display_status)).getText().toString());
        assertTrue(list.isEnabled());
    }

    @Test
    public void tappingAgainStopsTheAppFlashing() throws Exception {
        install("com.example.mail", "Mail");
        // Enabled beforehand, so the loaded row starts checked.
        FlashAppList.setEnabled(app, "com.example.mail", true);
        AllAppsActivity activity = Robolectric.buildActivity(AllAppsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_app);
        await(() -> list.getVisibility() == View.VISIBLE);
        int mail = labels(list.getAdapter()).indexOf("Mail");
        assertTrue(((AppListItem) list.getAdapter().getItem(mail)).visible);
        // A second tap turns Mail off, leaving the stored set empty.
        list.performItemClick(list.getAdapter().getView(mail, null, list), mail, 0);
        assertTrue(FlashAppList.getEnabledPackages(app).isEmpty());
    }
}
