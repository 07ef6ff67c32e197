/*
 * Settings screen for flash alerts. It loads each option from the inherited shared preferences
 * into switches, value labels and dialogs, and writes changes back under fixed keys. onCreate
 * reads the flash module names, builds one FlashThread and calls initViews; the toolbar power
 * switch only exists after onCreateOptionsMenu, which ties it to the five settings cards and asks
 * for camera and phone-state permissions. Row clicks and dialog buttons all go through onClick,
 * which branches on the view id. The call and SMS dialogs share the length fields, the idle flag
 * and the single FlashThread for their test flash, and each dialog's OK or Cancel stops a running
 * test.
 */
package com.zenvenor.flashalert.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.zenvenor.flashalert.core.AdManager;
import com.zenvenor.flashalert.core.AlertSettings;
import com.zenvenor.flashalert.core.FlashThread;
import com.zenvenor.flashalert.core.NativeAdHelper;
import com.zenvenor.flashalert.core.PermissionUtil;
import com.zenvenor.flashalert.core.PreferencesUtil;
import com.zenvenor.flashalert.service.ScreenStatusService;
import com.zenvenor.flashalert.view.rating.RateDialogBuilder;
import com.zenvenor.flashalerts.R;

import java.util.Calendar;
import java.util.Random;

/**
 * Inherits prefs, sharedEditor, launchPurchaseFlow and restorePurchases from
 * PremiumBillingActivity, since none of them are declared here. It is also the click listener for
 * most rows and dialog buttons and the permission-result callback.
 */
public class MainSettingsActivity extends PremiumBillingActivity
        implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * True while no test flash started from the call or SMS dialog is running. Both dialogs reset
     * it to true when they open, and their OK and Cancel handlers check it before stopping
     * flashRunner.
     */
    private boolean idle = true;
    /**
     * One Runnable reused for every test flash. Each test start wraps it in a new Thread, and
     * setRunning(false) is the only stop signal sent from here.
     */
    private FlashThread flashRunner;
    /**
     * Working on and off lengths in milliseconds for whichever dialog is open. showSmsDialog loads
     * them from the sms keys, so the OK handler of the open dialog decides which keys they are
     * saved under.
     */
    private int callOnLength = 250;
    private int callOffLength = 250;
    /**
     * Snap size for the length seek bars. Progress is divided by it and multiplied back, then 50
     * ms is added.
     */
    private int lengthStep = 50;
    /**
     * Pending flash count from the SMS dialog's seek bar. txtOk saves it; the test flash does not
     * use it.
     */
    private int smsTimes = 2;
    /**
     * Filled in onCreate and used only to build the store link in the share text.
     */
    private String packageName;

    private RelativeLayout activityLayout;

    private RelativeLayout incomingCallLayout;
    private RelativeLayout incomingSmsLayout;
    private RelativeLayout normalModeLayout;
    private RelativeLayout vibrateModeLayout;
    private RelativeLayout silentModeLayout;
    private RelativeLayout startTimeLayout;
    private RelativeLayout endTimeLayout;
    private RelativeLayout setTimeLayout;
    private RelativeLayout notificationAppsLayout;
    private RelativeLayout limitBatteryLayout;
    private RelativeLayout languageLayout;
    private RelativeLayout rateLayout;
    private RelativeLayout shareLayout;
    private RelativeLayout removeAdsLayout;
    private RelativeLayout privacyPolicyLayout;
    private RelativeLayout smartChargingLayout;

    private SwitchCompat incomingCallSwitch;
    private SwitchCompat incomingSmsSwitch;
    private SwitchCompat normalModeSwitch;
    private SwitchCompat vibrateModeSwitch;
    private SwitchCompat silentModeSwitch;
    private SwitchCompat powerSwitch;
    private SwitchCompat smartChargingSwitch;

    /**
     * Dialog fields are kept so the shared onClick handler can dismiss the right dialog when its
     * OK or Cancel button is clicked.
     */
    private Dialog callDialog;
    private Dialog smsDialog;
    private Dialog batteryDialog;

    private TextView batteryValueText;

    private Toolbar toolbar;

    /**
     * The pair requested with request code 0. After a refusal it is also passed to PermissionUtil.
     * hasPermissions and requestPermissions check the same two permissions one by one.
     */
    private static String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA
    };

    private boolean unusedFlag = false;

    /**
     * Saves the time-window flag, then enables or disables the start and end time rows to match
     * isChecked. It also runs when the set_time row click calls setTimeSwitch.setChecked.
     */
    private void onSetTimeChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("set_time_on_off", isChecked);
        editor.apply();
        updateCardsEnabled(isChecked);
    }

    /**
     * Registered as the ad-closed callback for the notification-apps row, so the app list opens
     * only when AdManager fires that callback.
     */
    private void openAllApps() {
        startActivity(new Intent(MainSettingsActivity.this, AllAppsActivity.class));
    }

    /**
     * which is the index of the chosen entry in flashModuleNames. It is stored under flash_module,
     * which initViews reads back to pick the label text on the next launch.
     */
    private void onFlashModuleChosen(DialogInterface dialog, int which) {
        sharedEditor.putInt("flash_module", which).apply();
        dialog.dismiss();
        flashModuleText.setText(flashModuleNames[which]);
    }

    /**
     * Handles the toolbar power switch, whether the user flips it or code does: syncPowerSwitch
     * and a refused permission both reach it with false. It enables or disables all five settings
     * cards and saves power_value.
     */
    private void onPowerChanged(CompoundButton buttonView, boolean isChecked) {
        AlertSettings.getInstance(getApplicationContext()).tintSwitch(powerSwitch);
        AlertSettings.getInstance(getApplicationContext()).setViewEnabledRecursive(
                findViewById(R.id.card_active), isChecked);
        AlertSettings.getInstance(getApplicationContext()).setViewEnabledRecursive(
                findViewById(R.id.card_battery), isChecked);
        AlertSettings.getInstance(getApplicationContext()).setViewEnabledRecursive(
                findViewById(R.id.card_do_not_distub), isChecked);
        AlertSettings.getInstance(getApplicationContext()).setViewEnabledRecursive(
                findViewById(R.id.card_profile), isChecked);
        AlertSettings.getInstance(getApplicationContext()).setViewEnabledRecursive(
                findViewById(R.id.card_notification), isChecked);
        // The time rows are enabled only when both the time window and power are on. For example,
        // power on with the set-time switch off gives false & true = false.
        updateCardsEnabled(setTimeSwitch.isChecked() & isChecked);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("power_value", isChecked);
        editor.apply();
        // Keeps the rule that syncPowerSwitch enforces from the other side: power on needs at
        // least one ringer mode on. Each setChecked fires its mode handler, which saves its key
        // and calls syncPowerSwitch. That call finds a checked mode and leaves power on, so no
        // loop starts.
        if (isChecked && !normalModeSwitch.isChecked() && !vibrateModeSwitch.isChecked()
                && !silentModeSwitch.isChecked()) {
            vibrateModeSwitch.setChecked(true);
            silentModeSwitch.setChecked(true);
            normalModeSwitch.setChecked(true);
        }
        // Permissions are asked for only when switching on. The false path, which a refusal
        // triggers, does not ask again.
        if (isChecked) requestPermissions();
    }

    /**
     * Toggles a test flash from the call dialog. Each click flips the label and idle. A start
     * copies the current lengths into flashRunner and launches it on a new thread; a stop only
     * clears its running flag.
     */
    private void onCallTestClicked(TextView callTest, View v) {
        if (idle) {
            callTest.setTextColor(getApplicationContext().getResources()
                    .getColor(R.color.red));
            callTest.setText(getResources().getString(R.string.test_off));
            flashRunner.setOnDuration(callOnLength);
            flashRunner.setOffDuration(callOffLength);
            // A fixed 300 repeats, so the test keeps going until the user clicks again or closes
            // the dialog with OK or Cancel.
            flashRunner.setRepeatCount(300);
            flashRunner.setRunning(true);
            new Thread(flashRunner).start();
            idle = false;
        } else {
            callTest.setText(getResources().getString(R.string.test_on));
            callTest.setTextColor(getApplicationContext().getResources()
                    .getColor(R.color.colorPrimary));
            flashRunner.setRunning(false);
            idle = true;
        }
    }

    /**
     * Clears any ad-closed callback, such as openAllApps, before the activity finishes.
     */
    private void onExitConfirmed(Dialog dialog, View v) {
        AdManager.setAdClosedListener(null);
        dialog.dismiss();
        finish();
    }

    /**
     * Despite the rate button id, this dismisses the dialog and starts the inherited purchase
     * flow.
     */
    private void onRateConfirmed(Dialog dialog, View v) {
        dialog.dismiss();
        launchPurchaseFlow();
    }

    /**
     * Same start and stop toggle as onCallTestClicked. The lengths in callOnLength and
     * callOffLength were loaded from the sms keys by showSmsDialog, and the repeat count is again
     * a fixed 300.
     */
    private void onSmsTestClicked(TextView smsTest, View v) {
        if (idle) {
            smsTest.setText(getResources().getString(R.string.test_off));
            smsTest.setTextColor(getApplicationContext().getResources()
                    .getColor(R.color.red));
            flashRunner.setOnDuration(callOnLength);
            flashRunner.setOffDuration(callOffLength);
            flashRunner.setRepeatCount(300);
            flashRunner.setRunning(true);
            new Thread(flashRunner).start();
            idle = false;
        } else {
            smsTest.setText(getResources().getString(R.string.test_on));
            smsTest.setTextColor(getApplicationContext().getResources()
                    .getColor(R.color.colorPrimary));
            flashRunner.setRunning(false);
            idle = true;
        }
    }

    /**
     * Zero-pads hour and minute values for display. For example, 7 becomes "07" and 12 stays "12".
     * Callers pass TimePicker or stored values in the 0 to 59 range.
     */
    private static String padTwoDigits(int value) {
        return value >= 10 ? String.valueOf(value) : "0" + value;
    }

    /**
     * Builds the battery limit dialog. The seek bar is zero-based and the value is one-based. Its
     * OK and Cancel buttons are handled in onClick through the batteryOK and batteryCancel ids.
     */
    @SuppressLint("DefaultLocale")
    private void showBatteryDialog() {
        batteryDialog = new Dialog(this);
        batteryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        batteryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        batteryDialog.setCanceledOnTouchOutside(false);
        batteryDialog.setContentView(R.layout.dialog_battery);
        // A drag that ended in Cancel is dropped, so OK without a drag keeps the stored value.
        batteryLevel = prefs.getInt("battery_value", 5);
        final TextView valueTxt = batteryDialog.findViewById(
                R.id.limit_battery_value);
        SeekBar batterySeek = batteryDialog.findViewById(
                R.id.seekbar_limit_battery);
        TextView batteryOk = batteryDialog.findViewById(
                R.id.batteryOK);
        TextView batteryCancel = batteryDialog.findViewById(
                R.id.batteryCancel);
        valueTxt.setText(String.format("%d%%", prefs.getInt("battery_value", 5)));
        // A stored 5 % is shown as progress 4. onProgressChanged then adds 1 back, so the range
        // starts at 1 %.
        batterySeek.setProgress(prefs.getInt("battery_value", 5) - 1);
        batterySeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also fires for the setProgress call above, so batteryLevel and the label already
                // match the stored value before the user drags.
                batteryLevel = progress + 1;
                valueTxt.setText(String.format("%d%%", batteryLevel));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        batteryOk.setOnClickListener(this);
        batteryCancel.setOnClickListener(this);
        batteryDialog.show();
    }

    /**
     * Offer dialog shown from the remove-ads row when premium_value is false. The quit button only
     * closes it; the rate button goes to onRateConfirmed.
     */
    private void showVipDialog() {
        Dialog vipDialog = new Dialog(this);
        vipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        vipDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        vipDialog.setCanceledOnTouchOutside(true);
        vipDialog.setContentView(R.layout.dialog_vip);
        TextView txtCancel = vipDialog.findViewById(R.id.btn_quit);
        TextView txtOk = vipDialog.findViewById(R.id.btn_rate);
        txtCancel.setOnClickListener((View v) -> {
            vipDialog.dismiss();
        });
        txtOk.setOnClickListener((View v) -> {
            onRateConfirmed(vipDialog, v);
        });
        vipDialog.show();
    }

    /**
     * Configures the rating prompt. isActivityResult is passed to setForceShow: the rate row
     * passes true, and the random launch prompt passes false. Low-rating feedback goes through
     * sendFeedbackEmail with the selected position.
     */
    private void showFeedbackDialog(boolean isActivityResult) {
        new RateDialogBuilder(this, "feedback@support.example")
                .setTitle(getResources().
                        getString(R.string.str_rate2))
                .setNegativeButtonText(getResources().getString(R.string.str_delete))
                .setCancelable(false)
                .setForceShow(isActivityResult)
                .setPrimaryColor(getResources().getColor(R.color.color_ad))
                .setThreshold(4)
                .setOnFeedbackListener(position -> {
                    sendFeedbackEmail(position);
                })
                .setOnRatingListener(position -> {
                })
                .showAfter(2);
    }

    /**
     * True only when both CAMERA and READ_PHONE_STATE are granted. If either one is missing it
     * returns false.
     */
    private boolean hasPermissions() {
        if (ContextCompat.checkSelfPermission
                (MainSettingsActivity.this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission
                (MainSettingsActivity.this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED)
            return false;
        else
            return true;
    }

    /**
     * ACTION_SENDTO with a bare mailto: URI limits the chooser to apps that handle mail. The
     * recipient and subject travel as extras.
     */
    private void sendFeedbackEmail(int stars) {
        String subject = "Feedback about Flash Alerts app";
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@support.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        startActivity(Intent.createChooser(emailIntent, "Send email to Flash Team"));
    }

    /**
     * Saves the incoming-call flag. callOk also turns this switch on, which reaches here and saves
     * true.
     */
    private void onIncomingCallChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("incoming_call_value", isChecked);
        editor.apply();
    }

    /**
     * Saves the incoming-SMS flag. txtOk switches it on through the same listener.
     */
    private void onIncomingSmsChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("incoming_text_value", isChecked);
        editor.apply();
    }

    /**
     * Each of the three ringer-mode handlers saves its flag and then calls syncPowerSwitch. That
     * call switches power off once all three modes are off.
     */
    private void onNormalModeChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("normal_mode_value", isChecked);
        editor.apply();
        syncPowerSwitch();
    }

    private void onVibrateModeChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("vibrate_mode_value", isChecked);
        editor.apply();
        syncPowerSwitch();
    }

    private void onSilentModeChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("silent_mode_value", isChecked);
        editor.apply();
        syncPowerSwitch();
    }

    /**
     * Clicking this switch opens system settings instead of saving a value. On API 18 and above it
     * opens notification access, and below that accessibility settings. onResume then resets the
     * switch to the real service state.
     */
    private void openNotificationSettings(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
            return;
        }
        startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
    }

    /**
     * Hides the native ad area once the inherited billing code reports premium.
     */
    @Override
    void onPremiumGranted() {
        findViewById(R.id.native_ads_container).setVisibility(View.GONE);
    }

    /**
     * The new state is the inverse of the stored value, with true as the default. For example,
     * stored true gives checked false. If the switch changes, setChecked fires its mode handler,
     * which saves the same value and calls syncPowerSwitch; this method then writes the key once
     * more.
     */
    public void toggleSwitchPref(SwitchCompat switchCompat, String name) {
        boolean checked = !prefs.getBoolean(name, true);
        switchCompat.setChecked(checked);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(name, checked);
        editor.apply();
    }

    /**
     * Enables or disables only the start and end time rows. Callers decide whether power is part
     * of the condition.
     */
    public void updateCardsEnabled(boolean isEnabled) {
        AlertSettings.getInstance(getApplicationContext()).setViewEnabledRecursive(
                startTimeLayout, isEnabled);
        AlertSettings.getInstance(getApplicationContext()).setViewEnabledRecursive(
                endTimeLayout, isEnabled);
    }

    /**
     * Label for the chosen flash module. Its text is an entry of flashModuleNames, which onCreate
     * loads before initViews indexes into it.
     */
    private TextView flashModuleText;
    private String[] flashModuleNames;
    private Calendar mCalendar;
    /**
     * Scratch values for the time picker being opened, reloaded on each start or end time click.
     */
    private int hour, minute;
    /**
     * Pending battery limit in percent. initViews and showBatteryDialog load it, the seek bar
     * updates it, and batteryOK saves it.
     */
    private int batteryLevel;
    private TextView startTimeValue, endTimeValue;
    private ImageView startTimeIcon, endTimeIcon;
    private ImageView languageIcon, rateIcon, shareIcon, removeAdsIcon, starImportantIcon;
    private ImageView incomingCallIcon, incomingSmsIcon, normalModeIcon,
            vibrateModeIcon, silentModeIcon, limitBatteryIcon;
    private SwitchCompat setTimeSwitch, incomingNotificationSwitch;
    private ImageView notificationAppsIcon;

    /**
     * Applies one colour to the background of every row icon with a MULTIPLY filter.
     * Color.parseColor throws IllegalArgumentException for a malformed string, and every icon
     * needs a non-null background.
     */
    public void tintIcons(String color) {
        incomingCallIcon.getBackground().
                setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
        incomingSmsIcon.getBackground().
                setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
        normalModeIcon.getBackground().
                setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
        vibrateModeIcon.getBackground().
                setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
        silentModeIcon.getBackground().
                setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
        limitBatteryIcon.getBackground().
                setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
        notificationAppsIcon.getBackground().
                setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
        languageIcon.getBackground().
                setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
        rateIcon.getBackground().
                setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
        shareIcon.getBackground().
                setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
        startTimeIcon.getBackground().
                setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
        endTimeIcon.getBackground().
                setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
        removeAdsIcon.getBackground().
                setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
        findViewById(R.id.img_priacy_policy).getBackground().
                setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
        findViewById(R.id.icon_smart_charging).getBackground().
                setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
        // The notification-settings icon always gets the text_disable colour instead of the
        // requested one.
        findViewById(R.id.icon_setting_notification).getBackground().
                setColorFilter(getResources().getColor(R.color.text_disable), PorterDuff.Mode.MULTIPLY);
        findViewById(R.id.icon_flash_module).getBackground().
                setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Builds the call flash dialog from the call_on/off keys. Drags update flashRunner at once, so
     * a running test changes speed live; nothing is saved until callOk.
     */
    @SuppressLint("DefaultLocale")
    public void showCallDialog() {
        // Assumes no test is running when a dialog opens, so the first Test click starts one.
        idle = true;
        callDialog = new Dialog(this);
        callDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        callDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        callDialog.setCanceledOnTouchOutside(false);
        callDialog.setContentView(R.layout.dialog_calls);
        // Consuming every key, including Back, together with no outside-touch cancel, leaves OK
        // and Cancel as the only ways out. Both stop a running test.
        callDialog.setOnKeyListener((dialog, keyCode, event) -> true);
        callOnLength = prefs.getInt("call_on_length_value", 250);
        callOffLength = prefs.getInt("call_off_length_value", 250);
        final SeekBar onSeekBar = callDialog.findViewById(
                R.id.seekbar_on_length);
        final SeekBar offSeekBar = callDialog.findViewById(
                R.id.seekbar_off_length);
        TextView cancelButton = callDialog.findViewById(
                R.id.callCancel);
        TextView okButton = callDialog.findViewById(
                R.id.callOk);
        final TextView callTest = callDialog.findViewById(
                R.id.callTest);
        final TextView onLength = callDialog.findViewById(
                R.id.on_length_ms);
        final TextView offLength = callDialog.findViewById(
                R.id.off_length_ms);
        // The bar works in offsets from the 50 ms minimum, so a stored 250 ms is progress 200.
        onSeekBar.setProgress(prefs.getInt("call_on_length_value", 250) -
                50);
        offSeekBar.setProgress(prefs.getInt("call_off_length_value", 250) -
                50);
        onLength.setText(String.format("%d ms", prefs.getInt("call_on_length_value", 250)));
        offLength.setText(String.format("%d ms", prefs.getInt("call_off_length_value", 250)));
        callTest.setTextColor(getApplicationContext().
                getResources().getColor(R.color.colorPrimary));
        onSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Integer division truncates before Math.round, so values snap down. Progress 237
                // gives 237/50 = 4, then 4*50+50 = 250 ms; progress 49 gives 0*50+50 = 50 ms.
                callOnLength = Math.round(progress / lengthStep) * lengthStep + 50;
                flashRunner.setOnDuration(callOnLength);
                onLength.setText(String.format("%d ms", callOnLength));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        offSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                callOffLength = Math.round(progress / lengthStep) * lengthStep + 50;
                flashRunner.setOffDuration(callOffLength);
                offLength.setText(String.format("%d ms", callOffLength));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // OK and Cancel go to onClick as callOk and callCancel, which save or drop the lengths and
        // stop the test.
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        callTest.setOnClickListener((View v) -> {
            onCallTestClicked(callTest, v);
        });
        callDialog.show();
    }

    /**
     * Exit confirmation shown for Back. The btn_cancel view only closes it, and the btn_quit view
     * runs onExitConfirmed, which finishes the activity.
     */
    public void showExitDialog() {
        Dialog exitDialog = new Dialog(this);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        exitDialog.setCanceledOnTouchOutside(true);
        exitDialog.setContentView(R.layout.dialog_rate_1);
        TextView txtCancel = exitDialog.findViewById(R.id.btn_quit);
        TextView txtOk = exitDialog.findViewById(R.id.btn_cancel);
        txtOk.setOnClickListener((View v) -> {
            exitDialog.dismiss();
        });
        txtCancel.setOnClickListener((View v) -> {
            onExitConfirmed(exitDialog, v);
        });
        exitDialog.show();
    }

    /**
     * Builds the SMS flash dialog. It reuses callOnLength, callOffLength and flashRunner from the
     * call dialog, loading them from the sms keys, and adds a flash count that txtOk saves under
     * sms_times_value.
     */
    @SuppressLint("DefaultLocale")
    public void showSmsDialog() {
        idle = true;
        smsDialog = new Dialog(this);
        smsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        smsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        smsDialog.setCanceledOnTouchOutside(false);
        smsDialog.setContentView(R.layout.dialog_sms);
        // Like the call dialog, every key is consumed, so only txtOk or txtCancel closes it and
        // stops a running test.
        smsDialog.setOnKeyListener((dialog, keyCode, event) -> true);
        callOnLength = prefs.getInt("sms_on_length_value", 250);
        callOffLength = prefs.getInt("sms_off_length_value", 250);
        smsTimes = prefs.getInt("sms_times_value", 2);
        TextView smsOkButton = smsDialog.findViewById(
                R.id.txtOk);
        TextView smsCancelButton = smsDialog.findViewById(
                R.id.txtCancel);
        final TextView smsTest = smsDialog.findViewById(
                R.id.txtTest);
        final TextView onLength = smsDialog.findViewById(
                R.id.text_on_length_ms);
        final TextView offLength = smsDialog.findViewById(
                R.id.text_off_length_ms);
        final TextView flashTime = smsDialog.findViewById(
                R.id.text_flash_time);
        smsTest.setTextColor(getApplicationContext().
                getResources().getColor(R.color.colorPrimary));
        final SeekBar onSeekBar = smsDialog.findViewById(
                R.id.text_seekbar_on_length);
        final SeekBar offSeekBar = smsDialog.findViewById(
                R.id.text_seekbar_off_length);
        final SeekBar flashTimeSeek = smsDialog.findViewById(
                R.id.text_seekbar_flash_time);
        // Same 50 ms offset as the call dialog, so a stored 250 is progress 200.
        onSeekBar.setProgress(prefs.getInt("sms_on_length_value", 250) -
                50);
        offSeekBar.setProgress(prefs.getInt("sms_off_length_value", 250) -
                50);
        // Count progress is zero-based. The default of 2 times is progress 1, and
        // onProgressChanged adds 1 back.
        flashTimeSeek.setProgress(prefs.getInt("sms_times_value", 2) - 1);
        onLength.setText(String.format("%d ms", prefs.getInt("sms_on_length_value", 250)));
        offLength.setText(String.format("%d ms", prefs.getInt("sms_off_length_value", 250)));
        flashTime.setText(String.format("%d %s", prefs.getInt("sms_times_value", 2),
                getResources().getString(R.string.times)));
        onSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same snapping as the call dialog. Progress 120 gives 120/50 = 2, then 2*50+50 =
                // 150 ms.
                callOnLength = Math.round(progress / lengthStep) * lengthStep + 50;
                flashRunner.setOnDuration(callOnLength);
                onLength.setText(String.format("%d ms", callOnLength));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        offSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                callOffLength = Math.round(progress / lengthStep) * lengthStep + 50;
                flashRunner.setOffDuration(callOffLength);
                offLength.setText(String.format("%d ms", callOffLength));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        flashTimeSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                smsTimes = progress + 1;
                flashTime.setText(String.format("%d %s", smsTimes,
                        getResources().getString(R.string.times)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // txtOk and txtCancel reach onClick, where the sms keys are saved or the changes dropped.
        smsCancelButton.setOnClickListener(this);
        smsOkButton.setOnClickListener(this);
        smsTest.setOnClickListener((View v) -> {
            onSmsTestClicked(smsTest, v);
        });
        smsDialog.show();
    }

    /**
     * One-way rule: power is forced off when no ringer mode is on, but never forced on here. While
     * the menu has not been created yet, powerSwitch is still unset.
     */
    public void syncPowerSwitch() {
        if (!normalModeSwitch.isChecked() && !vibrateModeSwitch.isChecked()
                && !silentModeSwitch.isChecked())
            powerSwitch.setChecked(false);
    }

    /**
     * Asks for both permissions together with request code 0 if either is missing.
     * onRequestPermissionsResult handles the answer.
     */
    public void requestPermissions() {
        if (ContextCompat.checkSelfPermission
                (MainSettingsActivity.this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission
                (MainSettingsActivity.this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions
                    (MainSettingsActivity.this,
                            permissions,
                            0);
        }
    }

    /**
     * Looks up the screen's views, fills them from prefs and wires the listeners. It runs from
     * onCreate before the menu exists, so it leaves the power switch alone. At the end it decides
     * whether the flash module row is shown and may start ScreenStatusService.
     */
    @SuppressLint("DefaultLocale")
    public void initViews() {
        NativeAdHelper.showNativeAd(this, null, "ca-app-pub-0000000000000000/0000000000");
        activityLayout = findViewById(R.id.activity_setting);
        incomingCallLayout = findViewById(R.id.rl_incoming_call);
        incomingSmsLayout = findViewById(R.id.rl_incoming_sms);
        normalModeLayout = findViewById(R.id.rl_normal_mode);
        vibrateModeLayout = findViewById(R.id.rl_vibrate_mode);
        silentModeLayout = findViewById(R.id.rl_silent_mode);
        languageLayout = findViewById(R.id.rl_language);
        rateLayout = findViewById(R.id.rl_rate);
        shareLayout = findViewById(R.id.rl_share);
        removeAdsLayout = findViewById(R.id.rl_remove_ads);
        privacyPolicyLayout = findViewById(R.id.rl_priacy_policy);
        RelativeLayout settingNotification =
                findViewById(R.id.rl_setting_notification);

        languageIcon = findViewById(R.id.icon_language);
        rateIcon = findViewById(R.id.icon_rate);
        shareIcon = findViewById(R.id.icon_share);
        removeAdsIcon = findViewById(R.id.icon_remove_ads);
        // The remove-ads icon keeps blinking for as long as the screen is shown.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.blink);
        removeAdsIcon.startAnimation(animation);
        starImportantIcon = findViewById(R.id.img_star_important);
        // The star icon gets its own fixed colour rather than the one tintIcons uses.
        starImportantIcon.getBackground().
                setColorFilter(Color.parseColor("#FFC400"), PorterDuff.Mode.MULTIPLY);

        incomingCallSwitch = findViewById(R.id.switch_incoming_call);
        // Each switch is set from prefs before its listener is attached, so loading state does not
        // write prefs back or call syncPowerSwitch while powerSwitch is still unset.
        incomingCallSwitch.setChecked(prefs.getBoolean("incoming_call_value", true));
        incomingCallSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onIncomingCallChanged(buttonView, isChecked));
        incomingSmsSwitch = findViewById(R.id.switch_incoming_sms);
        incomingSmsSwitch.setChecked(prefs.getBoolean("incoming_text_value", true));
        incomingSmsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onIncomingSmsChanged(buttonView, isChecked));
        normalModeSwitch = findViewById(R.id.switch_normal_mode);
        normalModeSwitch.setChecked(prefs.getBoolean("normal_mode_value", true));
        vibrateModeSwitch = findViewById(R.id.switch_vibrate_mode);
        vibrateModeSwitch.setChecked(prefs.getBoolean("vibrate_mode_value", true));
        silentModeSwitch = findViewById(R.id.switch_silent_mode);
        silentModeSwitch.setChecked(prefs.getBoolean("silent_mode_value", true));
        // The mode listeners are attached only after all three switches hold their stored state,
        // so setting one does not run syncPowerSwitch against the others' defaults.
        normalModeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onNormalModeChanged(buttonView, isChecked));
        vibrateModeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onVibrateModeChanged(buttonView, isChecked));
        silentModeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onSilentModeChanged(buttonView, isChecked));

        batteryLevel = prefs.getInt("battery_value", 5);

        startTimeLayout = findViewById(R.id.start_time);
        endTimeLayout = findViewById(R.id.end_time);
        limitBatteryLayout = findViewById(R.id.rl_limit_battery);
        setTimeLayout = findViewById(R.id.set_time);
        notificationAppsLayout = findViewById(R.id.rl_notification_apps);
        incomingNotificationSwitch = findViewById(R.id.switch_incoming_notification);
        // Uses a click listener rather than a checked listener, because this switch mirrors a
        // system setting that onResume reads back.
        incomingNotificationSwitch.setOnClickListener(v -> openNotificationSettings(v));
        startTimeValue = findViewById(R.id.start_time_value);
        endTimeValue = findViewById(R.id.end_time_value);
        startTimeIcon = findViewById(R.id.icon_start_time);
        endTimeIcon = findViewById(R.id.icon_end_time);

        incomingCallIcon = findViewById(R.id.icon_incoming_call);
        incomingSmsIcon = findViewById(R.id.icon_incoming_sms);
        normalModeIcon = findViewById(R.id.icon_normal_mode);
        vibrateModeIcon = findViewById(R.id.icon_vibrate_mode);
        silentModeIcon = findViewById(R.id.icon_silent_mode);
        limitBatteryIcon = findViewById(R.id.icon_limit_battery);
        notificationAppsIcon = findViewById(R.id.icon_notification_apps);

        // The common tint for row icons; tintIcons parses this string once for each icon.
        tintIcons("#7dbb21");

        batteryValueText = findViewById(R.id.on_limit_battery);
        setTimeSwitch = findViewById(R.id.switch_set_time);
        // setChecked runs before the listener is attached, so loading the stored flag does not
        // change the enabled state of the time rows. onCreateOptionsMenu sets that state later
        // together with power.
        setTimeSwitch.setChecked(prefs.getBoolean("set_time_on_off", false));
        setTimeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onSetTimeChanged(buttonView, isChecked));
        // The labels default to 18:00 and 06:00 when nothing is stored. The pickers instead open
        // at the current time in that case.
        startTimeValue.setText(padTwoDigits(prefs.getInt("start_time_hour_value", 18)) +
                ":" + padTwoDigits(prefs.getInt(
                "start_time_minute_value", 0)));
        endTimeValue.setText(padTwoDigits(prefs.getInt("end_time_hour_value", 6)) +
                ":" + padTwoDigits(prefs.getInt("end_time_minute_value", 0)));
        batteryValueText.setText(String.format("%d%%", batteryLevel));
        smartChargingLayout = findViewById(R.id.rl_enable_smart_charging);
        smartChargingSwitch = findViewById(R.id.switch_enable_smart_charging);
        // Shows the lock-screen option held by PreferencesUtil. The switch itself only opens
        // ChargeScreenActivity when clicked, and onResume reads the value again.
        smartChargingSwitch.setChecked(PreferencesUtil.getInstance(getApplicationContext()).isOpenLockscreens());

        smartChargingLayout.setOnClickListener(this);
        smartChargingSwitch.setOnClickListener(this);
        languageLayout.setOnClickListener(this);
        rateLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        limitBatteryLayout.setOnClickListener(this);
        setTimeLayout.setOnClickListener(this);
        notificationAppsLayout.setOnClickListener(this);
        incomingCallLayout.setOnClickListener(this);
        incomingSmsLayout.setOnClickListener(this);
        normalModeLayout.setOnClickListener(this);
        vibrateModeLayout.setOnClickListener(this);
        silentModeLayout.setOnClickListener(this);
        removeAdsLayout.setOnClickListener(this);
        privacyPolicyLayout.setOnClickListener(this);
        settingNotification.setOnClickListener(this);
        findViewById(R.id.rl_flash_module).setOnClickListener(this);
        flashModuleText = findViewById(R.id.txt_flash_module_2);
        // The stored index must stay inside the flash_module_arr array, or this lookup throws
        // ArrayIndexOutOfBoundsException.
        flashModuleText.setText(flashModuleNames[prefs.getInt("flash_module", 0)]);
        // The flash module option is only offered when a second camera can drive its torch
        if (AlertSettings.isNougatOrLater()) {
            try {
                CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                // Turning the torch off on the second camera id works as a probe. If that camera
                // has no flash unit, setTorchMode throws, and the catch hides the row.
                if (cameraManager.getCameraIdList().length > 1) {
                    cameraManager.setTorchMode(cameraManager.getCameraIdList()[1], false);
                    // The divider is hidden in every branch; only the row's own visibility depends
                    // on the probe.
                    findViewById(R.id.rl_flash_module).setVisibility(View.VISIBLE);
                    findViewById(R.id.divider_flash_module).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.rl_flash_module).setVisibility(View.GONE);
                    findViewById(R.id.divider_flash_module).setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                findViewById(R.id.rl_flash_module).setVisibility(View.GONE);
                findViewById(R.id.divider_flash_module).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.rl_flash_module).setVisibility(View.GONE);
            findViewById(R.id.divider_flash_module).setVisibility(View.GONE);
        }

        // Starts the screen status service when the lock-screen option is on. On API 26 and above
        // a service that will run in the foreground has to be started with startForegroundService.
        if (PreferencesUtil.getInstance(getApplicationContext()).isOpenLockscreens()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(this, ScreenStatusService.class));
            } else {
                startService(new Intent(this, ScreenStatusService.class));
            }
        }
    }

    /**
     * Back does not finish directly. It goes through the exit dialog, whose quit button calls
     * finish.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Single dispatcher for row clicks and for the OK and Cancel buttons of the call, SMS and
     * battery dialogs. Dialog buttons are matched by their ids, so those ids must not be reused by
     * rows on the main layout.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_incoming_sms:

                    if (callDialog != null && callDialog.isShowing()) {
                        // the call dialog is open, so the SMS dialog stays closed
                    } else {
                        showSmsDialog();
                    }
                break;
            // This row opens the SMS dialog directly, without the check against an open call
            // dialog.
            case R.id.rl_setting_notification:
                showSmsDialog();
                break;
            case R.id.switch_enable_smart_charging:
            case R.id.rl_enable_smart_charging:
                // Both the smart-charging row and its switch open ChargeScreenActivity, so
                // clicking the switch does not save a value here.
                Intent intent = new Intent(this, ChargeScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.rl_priacy_policy:
                String url = "https://privacy.example/policy";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                break;
            case R.id.rl_limit_battery:
                showBatteryDialog();
                break;
            case R.id.set_time:
                // Inverts the stored flag (default false). setChecked fires onSetTimeChanged when
                // the state changes, which saves and updates the rows, and the shared editor
                // writes the same value again.
                boolean checked = !prefs.getBoolean("set_time_on_off", false);
                setTimeSwitch.setChecked(checked);
                sharedEditor.putBoolean("set_time_on_off", checked);
                sharedEditor.apply();
                break;
            case R.id.rl_notification_apps:
                // With the accessibility service enabled, it shows an interstitial and opens the
                // app list from the ad-closed callback. Otherwise it sends the user to the same
                // settings screen as openNotificationSettings.
                if (AlertSettings.isAccessibilityServiceEnabled(getApplicationContext())) {
                    AdManager.setAdClosedListener(() -> openAllApps());
                    AdManager.showInterstitialAd(this);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                    } else {
                        startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                    }
                }
                break;
            case R.id.rl_incoming_call:

                if (smsDialog != null && smsDialog.isShowing()) {
                    // the SMS dialog is open, so the call dialog stays closed
                } else {
                    showCallDialog();
                }
                break;
            case R.id.rl_normal_mode:
                toggleSwitchPref(normalModeSwitch, "normal_mode_value");
                break;
            case R.id.rl_vibrate_mode:
                toggleSwitchPref(vibrateModeSwitch, "vibrate_mode_value");
                break;
            case R.id.rl_silent_mode:
                toggleSwitchPref(silentModeSwitch, "silent_mode_value");
                break;
            case R.id.end_time:
                // The picker opens at the stored end time, or at the current hour and minute when
                // none is stored. onTimeSet receives a 24-hour hourOfDay, which is saved as it is
                // and shown zero-padded.
                mCalendar = Calendar.getInstance();
                hour = prefs.getInt("end_time_hour_value", mCalendar.get(
                        Calendar.HOUR_OF_DAY));
                minute = prefs.getInt("end_time_minute_value", mCalendar.get(
                        Calendar.MINUTE));
                TimePickerDialog timePickerDialog = new TimePickerDialog(
                        this, new OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        endTimeValue.setText(padTwoDigits(hourOfDay) +
                                ":" + padTwoDigits(minute));
                        sharedEditor.putInt("end_time_hour_value", hourOfDay);
                        sharedEditor.putInt("end_time_minute_value", minute);
                        sharedEditor.apply();
                    }
                }, hour, minute, false);
                timePickerDialog.show();
                break;
            case R.id.start_time:
                // Mirror of the end time case for the start_time keys.
                mCalendar = Calendar.getInstance();
                hour = prefs.getInt("start_time_hour_value", mCalendar.get(
                        Calendar.HOUR_OF_DAY));
                minute = prefs.getInt("start_time_minute_value", mCalendar.get(
                        Calendar.MINUTE));
                TimePickerDialog timePickerDialog1 = new TimePickerDialog(
                        this, new OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        startTimeValue.setText(padTwoDigits(hourOfDay) +
                                ":" + padTwoDigits(minute));
                        sharedEditor.putInt("start_time_hour_value", hourOfDay);
                        sharedEditor.putInt("start_time_minute_value", minute);
                        sharedEditor.apply();
                    }
                }, hour, minute, false);
                timePickerDialog1.show();
                break;
            // Single-choice list preselected with the stored index. Choosing an item saves it and
            // closes the list through onFlashModuleChosen.
            case R.id.rl_flash_module:
                new AlertDialog.Builder(this).setTitle(R.string.flash_module)
                        .setSingleChoiceItems(flashModuleNames,
                                prefs.getInt("flash_module", 0),
                                (dialog, which) -> {
                                    onFlashModuleChosen(dialog, which);
                                }).create().show();
                break;
            case R.id.txtOk:
                // Saves the SMS dialog values under the sms keys, stops a running test, and makes
                // sure incoming SMS alerts are on. Switching them on goes through
                // onIncomingSmsChanged, which saves the flag.
                sharedEditor.putInt("sms_on_length_value", callOnLength);
                sharedEditor.putInt("sms_off_length_value", callOffLength);
                sharedEditor.putInt("sms_times_value", smsTimes);
                sharedEditor.apply();
                if (!idle) {
                    flashRunner.setRunning(false);
                }
                if (!incomingSmsSwitch.isChecked()) {
                    incomingSmsSwitch.setChecked(true);
                }
                smsDialog.dismiss();
                break;
            case R.id.txtCancel:
                if (!idle) {
                    flashRunner.setRunning(false);
                }
                smsDialog.dismiss();
                break;
            // Saves the call dialog values and switches incoming-call alerts on through
            // onIncomingCallChanged. Unlike txtOk, there is no count to save.
            case R.id.callOk:
                sharedEditor.putInt("call_on_length_value", callOnLength);
                sharedEditor.putInt("call_off_length_value", callOffLength);
                sharedEditor.apply();
                if (!idle) {
                    flashRunner.setRunning(false);
                }
                if (!incomingCallSwitch.isChecked()) {
                    incomingCallSwitch.setChecked(true);
                }
                callDialog.dismiss();
                break;
            // Cancel leaves the stored lengths untouched. The next showCallDialog reloads them,
            // throwing away any drags.
            case R.id.callCancel:
                if (!idle) {
                    flashRunner.setRunning(false);
                }
                callDialog.dismiss();
                break;
            // Commits the pending batteryLevel to the main label and to battery_value.
            case R.id.batteryOK:
                batteryValueText.setText(batteryLevel + "%");
                sharedEditor.putInt("battery_value", batteryLevel);
                sharedEditor.apply();
                batteryDialog.dismiss();
                break;
            case R.id.batteryCancel:
                batteryDialog.dismiss();
                break;
            // premium_value true means the purchase is restored through the inherited billing
            // code; otherwise the offer dialog appears.
            case R.id.rl_remove_ads:
                if (prefs.getBoolean("premium_value", false)) {
                    restorePurchases();
                } else {
                    showVipDialog();
                }
                break;
            case R.id.rl_rate:
                // true forces the rating prompt, unlike the random prompt in onCreate.
                showFeedbackDialog(true);
                break;
            case R.id.rl_share:
                // Shares a plain-text store link built from packageName through a chooser.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                        "Flash ALerts App");
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=" +
                                packageName);
                startActivity(Intent.createChooser(sendIntent, "Share Flash Alerts app"));
                break;
        }
    }

    /**
     * Order matters: the module names must be loaded and flashRunner created before initViews. The
     * layout must be set before any findViewById. The power switch and permission request follow
     * later in onCreateOptionsMenu.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flashModuleNames = getResources().getStringArray(R.array.flash_module_arr);
        // The backup interstitial is shown only when both permissions are already held, so it does
        // not compete with a permission prompt.
        if (hasPermissions())
            AdManager.showBackupInterstitialAd(this);
        setContentView(R.layout.activity_main_setting);
        packageName = getApplicationContext().getPackageName();
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The two 250 values match the default on and off lengths. Every test start overwrites the
        // durations and repeat count before running.
        flashRunner = new FlashThread(getApplicationContext(), 250,
                250, 0, 0);
        initViews();

        // nextInt(3) returns 0, 1 or 2, so the non-forced rating prompt is requested on about one
        // launch in three.
        if (new Random().nextInt(3) == 0)
            showFeedbackDialog(false);

        // Loads an interstitial ahead of time and clears any old ad-closed callback, so only a
        // later notification-apps click registers one.
        AdManager.preloadInterstitialAd(getApplicationContext());
        AdManager.setAdClosedListener(null);

    }

    /**
     * Creates the power switch inside the toolbar action view and applies the stored power state
     * to the five cards. It relies on initViews having already set setTimeSwitch and the mode
     * switches.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        menu.findItem(R.id.menu_toggle).setActionView(
                R.layout.switch_toolbar);
        powerSwitch = menu.findItem(R.id.menu_toggle).getActionView()
                .findViewById(R.id.switch_power);
        AlertSettings.getInstance(getApplicationContext()).tintSwitch(powerSwitch);
        // Checked before the listener is attached, so restoring the stored state does not run
        // onPowerChanged, which would save the value again and could ask for permissions.
        powerSwitch.setChecked(prefs.getBoolean("power_value", true));
        AlertSettings.getInstance(getApplicationContext()).tintSwitch(powerSwitch);
        AlertSettings.getInstance(getApplicationContext()).setViewEnabledRecursive(
                findViewById(R.id.card_active), prefs.getBoolean("power_value", true));
        AlertSettings.getInstance(getApplicationContext()).setViewEnabledRecursive(
                findViewById(R.id.card_battery), prefs.getBoolean("power_value", true));
        AlertSettings.getInstance(getApplicationContext()).setViewEnabledRecursive(
                findViewById(R.id.card_do_not_distub), prefs.getBoolean("power_value", true));
        AlertSettings.getInstance(getApplicationContext()).setViewEnabledRecursive(
                findViewById(R.id.card_profile), prefs.getBoolean("power_value", true));
        AlertSettings.getInstance(getApplicationContext()).setViewEnabledRecursive(
                findViewById(R.id.card_notification), prefs.getBoolean("power_value", true));
        powerSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onPowerChanged(buttonView, isChecked));
        // The time rows follow both switches, the same rule onPowerChanged applies.
        updateCardsEnabled(setTimeSwitch.isChecked() & powerSwitch.isChecked());
        // Asks for the permissions on every menu creation while either one is missing, whatever
        // the power state.
        requestPermissions();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The item's action view is the power switch, which handles its own changes, so a
        // selection of the item itself is consumed and does nothing.
        if (id == R.id.menu_toggle) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only request code 0, used by requestPermissions, is handled.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0) {
            if (PermissionUtil.isAllGranted(grantResults)) {
                Log.i("Main", "Permission giant.");
            } else {
                // Any refusal turns power off. This runs onPowerChanged with false, which saves
                // power_value and disables the cards without asking again.
                powerSwitch.setChecked(false);
                // When PermissionUtil.arePermissionsDenied reports true, an indefinite snackbar
                // offers a shortcut to this app's system details page, where the permissions can
                // be granted by hand.
                if (PermissionUtil.arePermissionsDenied(this, MainSettingsActivity.permissions)) {
                    Snackbar snackbar = Snackbar.make(activityLayout, getResources().
                            getString(R.string.str_enable_permission), Snackbar.LENGTH_INDEFINITE);
                    //Action of snackbar
                    snackbar.setAction(getResources().getString(R.string.setting), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(intent);
                        }
                    });

                    //Show the snackbar
                    snackbar.show();
                }
            }
        }
    }

    /**
     * Runs again after the user returns from system settings or ChargeScreenActivity. It makes
     * both switches show the real state rather than the one the click left behind.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (incomingNotificationSwitch != null) {
            incomingNotificationSwitch.setChecked(
                    AlertSettings.isAccessibilityServiceEnabled(getApplicationContext()));
        }
        smartChargingSwitch.setChecked(PreferencesUtil.getInstance(getApplicationContext()).isOpenLockscreens());
    }
}
