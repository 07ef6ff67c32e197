/*
 * Works MainSettingsActivity's switches, rows and dialogs. Results are read back from the
 * "Pref_FlashAlerts" shared preferences, from the activity's views and from the intents the
 * activity starts. Each dialog is taken from Robolectric's latest-dialog shadow right after the
 * click that opens it, so the steps in a test depend on their order. Some tests open a second
 * activity to show that values are read back from storage, not kept in the first screen.
 */
package com.zenvenor.flashalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.zenvenor.flashalert.view.AllAppsActivity;
import com.zenvenor.flashalert.view.ChargeScreenActivity;
import com.zenvenor.flashalert.view.MainSettingsActivity;
import com.zenvenor.flashalerts.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class MainSettingsActivityTest extends AppTestCase {

    /**
     * setup runs create, start, resume and visible, so the views and the permission request are in
     * place before a test clicks anything.
     */
    private MainSettingsActivity open() {
        return Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
    }

    private SharedPreferences prefs() {
        // This is the same preferences file AppTestCase.prefs writes to, so values set before open
        // are the ones the activity reads.
        return app.getSharedPreferences("Pref_FlashAlerts", 0);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static Intent nextActivity(MainSettingsActivity activity) {
        // Each call takes the intent off Robolectric's queue, so the next call sees the next
        // started activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void deniedPermissionsTurnPowerOffAndShowASnackbar() {
        MainSettingsActivity activity = open();
        // Opening the screen asks for permissions with request code 0, and the test answers that
        // same code.
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        // -1 is PackageManager.PERMISSION_DENIED, here given for both permissions.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA}, new int[]{-1, -1});
        idle();
        assertFalse(((SwitchCompat) activity.findViewById(R.id.switch_power)).isChecked());
        assertFalse(prefs().getBoolean("power_value", true));
        assertFalse(activity.findViewById(R.id.rl_incoming_call).isEnabled());
        // findText matches only a shown view, so the snackbar must be on screen, not just exist.
        assertNotNull(findText(activity.getWindow().getDecorView(), activity.getString(R.string.str_enable_permission)));
    }

    @Test
    public void lastRingerModeOffTurnsPowerOffAndPowerOnRestoresTheModes() {
        MainSettingsActivity activity = open();
        SwitchCompat power = activity.findViewById(R.id.switch_power);
        // Each row click flips one ringer mode; flipping normal and vibrate still leaves power on.
        activity.findViewById(R.id.rl_normal_mode).performClick();
        activity.findViewById(R.id.rl_vibrate_mode).performClick();
        assertTrue(power.isChecked());
        // Flipping silent as well leaves no mode on, so power turns off and stays saved as off.
        activity.findViewById(R.id.rl_silent_mode).performClick();
        assertFalse(power.isChecked());
        assertFalse(prefs().getBoolean("power_value", true));
        assertFalse(activity.findViewById(R.id.rl_silent_mode).isEnabled());

        // Turning power back on is expected to turn all three modes on, not just one of them.
        power.performClick();
        assertTrue(prefs().getBoolean("power_value", false));
        assertTrue(prefs().getBoolean("normal_mode_value", false) && prefs().getBoolean("vibrate_mode_value", false)
                && prefs().getBoolean("silent_mode_value", false));
        assertTrue(activity.findViewById(R.id.rl_silent_mode).isEnabled());
    }

    @Test
    public void callDialogSavesItsPatternAndTurnsCallAlertsOn() {
        // Call alerts are stored as off before opening, so the save must be what turns them on.
        prefs("incoming_call_value", false);
        MainSettingsActivity activity = open();
        activity.findViewById(R.id.rl_incoming_call).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog opens showing 250 ms for the on length.
        assertEquals("250 ms", text(dialog, R.id.on_length_ms));
        ((SeekBar) dialog.findViewById(R.id.seekbar_on_length)).setProgress(237);
        ((SeekBar) dialog.findViewById(R.id.seekbar_off_length)).setProgress(0);
        // Off progress 0 is shown as 50 ms, so the off label is progress plus 50.
        assertEquals("50 ms", text(dialog, R.id.off_length_ms));
        // OK saves both lengths and closes the dialog.
        dialog.findViewById(R.id.callOk).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(250, prefs().getInt("call_on_length_value", 0));
        assertEquals(50, prefs().getInt("call_off_length_value", 0));
        assertTrue(((SwitchCompat) activity.findViewById(R.id.switch_incoming_call)).isChecked());
        assertTrue(prefs().getBoolean("incoming_call_value", false));
    }

    @Test
    public void smsDialogOpensFromThePatternRowSavesItAndKeepsTheCallDialogClosed() {
        MainSettingsActivity activity = open();
        // The notification pattern row opens the SMS dialog, not the call one.
        activity.findViewById(R.id.rl_setting_notification).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.text_seekbar_flash_time)).setProgress(4);
        ((SeekBar) dialog.findViewById(R.id.text_seekbar_on_length)).setProgress(100);
        // Flash-count progress 4 is shown as "5 times", that is, progress plus 1.
        assertEquals("5 " + activity.getString(R.string.times), text(dialog, R.id.text_flash_time));
        activity.findViewById(R.id.rl_incoming_call).performClick();
        // Clicking the call row while the SMS dialog is open opens no second dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        dialog.findViewById(R.id.txtOk).performClick();
        assertEquals(5, prefs().getInt("sms_times_value", 0));
        // On progress 100 is saved as 150 ms, the same plus-50 rule as the off slider.
        assertEquals(150, prefs().getInt("sms_on_length_value", 0));
        // The off slider was not moved, so its saved value stays 250.
        assertEquals(250, prefs().getInt("sms_off_length_value", 0));

        // The second activity reopens the dialog, and OK with nothing changed keeps 5, so the
        // dialog starts from the saved count.
        open().findViewById(R.id.rl_setting_notification).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtOk).performClick();
        assertEquals(5, prefs().getInt("sms_times_value", 0));
    }

    private static void pickTime(MainSettingsActivity activity, int row, int hour, int minute) {
        activity.findViewById(row).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // The positive button hands the picked time to the row's listener, which stores it.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void timeWindowSurvivesASecondLaunch() {
        MainSettingsActivity first = open();
        // The time rows stay disabled until the set-time row turns the window on.
        assertFalse(first.findViewById(R.id.start_time).isEnabled());
        first.findViewById(R.id.set_time).performClick();
        assertTrue(first.findViewById(R.id.start_time).isEnabled());
        pickTime(first, R.id.start_time, 22, 30);
        pickTime(first, R.id.end_time, 7, 15);

        MainSettingsActivity second = open();
        assertEquals("22:30", ((TextView) second.findViewById(R.id.start_time_value)).getText().toString());
        // The second screen shows the saved times as two-digit HH:mm, so 7:15 is shown as 07:15.
        assertEquals("07:15", ((TextView) second.findViewById(R.id.end_time_value)).getText().toString());
        assertTrue(prefs().getBoolean("set_time_on_off", false));
        assertEquals(22, prefs().getInt("start_time_hour_value", 0));
        assertEquals(30, prefs().getInt("start_time_minute_value", 0));
        assertEquals(7, prefs().getInt("end_time_hour_value", 0));
        assertEquals(15, prefs().getInt("end_time_minute_value", 0));
    }

    @Test
    public void batteryDialogSavesTheLimitOnlyOnOk() {
        MainSettingsActivity activity = open();
        activity.findViewById(R.id.rl_limit_battery).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog opens at the 5% default.
        assertEquals("5%", text(dialog, R.id.limit_battery_value));
        ((SeekBar) dialog.findViewById(R.id.seekbar_limit_battery)).setProgress(19);
        // Cancel closes the dialog without saving, so the stored limit stays at its default of 5.
        dialog.findViewById(R.id.batteryCancel).performClick();
        assertEquals(5, prefs().getInt("battery_value", 5));
        activity.findViewById(R.id.rl_limit_battery).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekbar_limit_battery)).setProgress(19);
        dialog.findViewById(R.id.batteryOK).performClick();
        // Progress 19 is saved as 20, that is, progress plus 1, and the row shows it as "20%".
        assertEquals(20, prefs().getInt("battery_value", 5));
        assertEquals("20%", ((TextView) activity.findViewById(R.id.on_limit_battery)).getText().toString());
    }

    @Test
    public void flashModuleIsOfferedOnlyWhenASecondCameraHasATorch() throws Exception {
        // addCameras(1) adds only camera 0, so there is no second camera and the row is hidden.
        addCameras(1);
        assertEquals(android.view.View.GONE, open().findViewById(R.id.rl_flash_module).getVisibility());
        // The loop in addCameras starts at the number of cameras already there, so this adds only
        // camera "1".
        addCameras(2);
        MainSettingsActivity activity = open();
        activity.findViewById(R.id.rl_flash_module).performClick();
        // Picking the second item stores index 1, and the row's label is then that item's text.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(1, prefs().getInt("flash_module", 0));
        assertEquals(activity.getResources().getStringArray(R.array.flash_module_arr)[1],
                ((TextView) activity.findViewById(R.id.txt_flash_module_2)).getText().toString());
    }

    @Test
    public void notificationAppsRowOpensAccessSettingsOrTheAppListAfterTheInterstitial() {
        MainSettingsActivity activity = open();
        // Without notification access, both the row and the switch send the user to the listener
        // settings.
        activity.findViewById(R.id.rl_notification_apps).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, nextActivity(activity).getAction());
        activity.findViewById(R.id.switch_incoming_notification).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, nextActivity(activity).getAction());

        grantNotificationAccess();
        activity.findViewById(R.id.rl_notification_apps).performClick();
        // Once access is granted, the row first shows an interstitial ad, found by its log line,
        // and only then opens the app list.
        assertTrue(ShadowLog.getLogsForTag("AdmobUtils").stream().anyMatch(log -> log.msg.equals("onAdShowedFullScreenContent")));
        assertEquals(AllAppsActivity.class.getName(), nextActivity(activity).getComponent().getClassName());

        // With no interstitial loaded, the row still opens the app list.
        com.zenvenor.flashalert.core.AdManager.interstitialAd = null;
        activity.findViewById(R.id.rl_notification_apps).performClick();
        assertEquals(AllAppsActivity.class.getName(), nextActivity(activity).getComponent().getClassName());
    }

    @Test
    public void rowsOpenTheChargeScreenPolicyAndShare() {
        MainSettingsActivity activity = open();
        activity.findViewById(R.id.rl_enable_smart_charging).performClick();
        assertEquals(ChargeScreenActivity.class.getName(), nextActivity(activity).getComponent().getClassName());
        // The policy row opens a VIEW intent, and the share row opens a chooser.
        activity.findViewById(R.id.rl_priacy_policy).performClick();
        assertEquals(Intent.ACTION_VIEW, nextActivity(activity).getAction());
        activity.findViewById(R.id.rl_share).performClick();
        // The chooser keeps the real share intent in EXTRA_INTENT, and that intent's text ends
        // with the app's package name.
        Intent share = nextActivity(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(app.getPackageName()));
    }

    private static void rate(MainSettingsActivity activity, int stars) {
        activity.findViewById(R.id.rl_rate).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The RatingBar is the first child of the dialog's custom view; setting a rating closes
        // the dialog with no button pressed.
        RatingBar bar = (RatingBar) ((android.view.ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        bar.setRating(stars);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void lowRatingWritesFeedbackAndHighRatingOpensTheStorePage() {
        MainSettingsActivity activity = open();
        rate(activity, 2);
        // A 2-star rating opens a chooser that wraps a SENDTO intent for feedback mail.
        Intent email = nextActivity(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // A 4-star rating opens the app's Play Store page instead.
        rate(activity, 4);
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                nextActivity(activity).getDataString());
    }

    @Test
    public void unforcedRatingDialogShowsFromTheGivenLaunch() {
        com.zenvenor.flashalert.view.rating.RateDialogBuilder builder =
                new com.zenvenor.flashalert.view.rating.RateDialogBuilder(app, "feedback@support.example");
        // The first call with 2 shows nothing and the second call shows the dialog.
        builder.showAfter(2);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        builder.showAfter(2);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void backOffersExit() {
        MainSettingsActivity activity = open();
        // Back opens an exit dialog: cancel keeps the activity and quit finishes it.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_quit).performClick();
        assertTrue(activity.isFinishing());
    }
}
