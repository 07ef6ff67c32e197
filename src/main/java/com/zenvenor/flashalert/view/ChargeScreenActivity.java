/*
 * Shows a charging screen with the clock, date, battery percentage, temperature, voltage and
 * health, kept current by one receiver that onCreate registers for battery-changed and time
 * broadcasts. onCreate must bind the views before registering, because every battery broadcast
 * writes to the bound views and then calls updateBatteryAnimation, which makes one of three
 * segment containers blink according to the charge level. Opening the screen stores the lockscreen
 * preference as true and starts ScreenStatusService; confirming the disable dialog stores false,
 * stops that service and finishes.
 */
package com.zenvenor.flashalert.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvenor.flashalert.core.PreferencesUtil;
import com.zenvenor.flashalert.service.ScreenStatusService;
import com.zenvenor.flashalerts.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ChargeScreenActivity extends Activity implements View.OnClickListener {

    //VIEWS
    private TextView timeText;
    private TextView dateText;
    private TextView percentText;
    private ImageView percentIcon;
    private TextView temperatureText;
    private TextView voltageText;
    private TextView healthText;
    private ProgressBar batteryProgress;
    // Shimmer effect
    private LinearLayout batteryShimmer;
    private FrameLayout shimmerContainer1;
    private FrameLayout shimmerContainer2;
    private FrameLayout shimmerContainer3;
    private TextView shimmerText1;
    private TextView shimmerText2;
    private TextView shimmerText3;
    private SharedPreferences prefs;

    /**
     * Handles both battery and clock actions; the sticky battery-changed broadcast is delivered
     * right after registration, so the fields fill in without waiting for the next change.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @SuppressLint("DefaultLocale")
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                // Missing extras fall back to 0 for level and status; a status of 0 matches
                // neither charging nor full, so the animation takes the not-charging branch.
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);

                //Correct text display "Battery %"
                percentText.setText(String.format("%d%%", level));
                batteryLevel = level;

                // Temperature arrives in tenths of a degree and voltage in millivolts. 315 becomes
                // 31 because integer division drops the fraction, and 4200 becomes 4.2, shown as
                // "4.20V"; a missing voltage shows 5.00V.
                int batteryTemp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
                float batteryVol = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 5000) / 1000.0F;
                int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);

                temperatureText.setText(String.format("%d\u00b0C", batteryTemp));
                voltageText.setText(String.format("%.2fV", batteryVol));

                // Starts as the good string, so any health code the switch does not list,
                // including a missing one (0), still shows good.
                String healthStr =  getString(R.string.str_health_good);
                switch (health) {
                    case BatteryManager.BATTERY_HEALTH_COLD:
                        healthStr = getString(R.string.str_health_cold);
                        break;
                    case BatteryManager.BATTERY_HEALTH_DEAD:
                        healthStr = getString(R.string.str_health_dead);
                        break;
                    case BatteryManager.BATTERY_HEALTH_GOOD:
                        healthStr = getString(R.string.str_health_good);
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                        healthStr = getString(R.string.str_health_over_voltage);
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                        healthStr = getString(R.string.str_health_over_head);
                        break;
                    case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                    case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                        healthStr = getString(R.string.str_health_unknown);
                        break;
                }
                healthText.setText(healthStr);
                // batteryLevel keeps the last reported level; it starts at 75 before the first
                // broadcast arrives.
                batteryProgress.setProgress(batteryLevel);

                updateBatteryAnimation(level, status);
            } else if (intent.getAction().equals(Intent.ACTION_TIME_TICK)
                    || intent.getAction().equals(Intent.ACTION_TIME_CHANGED)
                    || intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                updateClock();
            }
        }
    };
    private int batteryLevel = 75;

    private void initPlaceholders() {
    }

    public void onViewsBound() {
    }

    /**
     * Must run after setContentView. Both button containers route to onClick, and onViewsBound
     * runs last, once every field is set.
     */
    private void bindViews() {

        dateText = findViewById(R.id.tvDate);
        timeText = findViewById(R.id.tvTime);
        percentText = findViewById(R.id.tv_percent);
        percentIcon = findViewById(R.id.iv_percent);

        temperatureText = findViewById(R.id.tvBatteryStatus1);
        voltageText = findViewById(R.id.tvBatteryStatus2);
        healthText = findViewById(R.id.tvBatteryStatus3);

        batteryProgress = findViewById(R.id.progressBarBattery);

        findViewById(R.id.bt_setting_container).setOnClickListener(this);
        findViewById(R.id.bt_close_container).setOnClickListener(this);

        onViewsBound();
    }

    private void bindShimmerViews() {
        batteryShimmer = findViewById(R.id.shimmer_battery);
        shimmerContainer1 = findViewById(R.id.shimmer_view_container_1);
        shimmerContainer2 = findViewById(R.id.shimmer_view_container_2);
        shimmerContainer3 = findViewById(R.id.shimmer_view_container_3);

        shimmerText1 = findViewById(R.id.shimmer_view_1);
        shimmerText2 = findViewById(R.id.shimmer_view_2);
        shimmerText3 = findViewById(R.id.shimmer_view_3);
    }

    int counter = 0;

    /**
     * Runs from the dialog's disable button and undoes what onCreate set up: the preference goes
     * to false and the service stops before the screen closes.
     */
    private void onDisableConfirmed(DialogInterface dialog, int which) {
        PreferencesUtil.getInstance(this).setOpenLockscreens(false);
        stopService(new Intent(getApplicationContext(), ScreenStatusService.class));
        finish();
    }

    /**
     * While charging, three segment containers show progress. Below 80 only the first is fully
     * opaque and blinking; from 80 to 94 the first two are opaque and the second blinks; at 95 or
     * above all three are opaque and the third blinks. Example: charging at 85 leaves containers 1
     * and 2 at alpha 1, container 3 at 0.6, and container 2 blinking.
     */
    private void updateBatteryAnimation(int level, int status) {
        // Load the animation
        Animation animation = AnimationUtils.loadAnimation(ChargeScreenActivity.this, R.anim.blink_alpha);
        // A fresh animation is loaded on each broadcast and shared by the shimmer row and the
        // chosen container. Each charging branch starts every container at 0.6 and clears the
        // other containers' animations, so only one segment blinks.
        if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            percentIcon.setVisibility(View.VISIBLE);
            batteryShimmer.startAnimation(animation);
            shimmerContainer1.setAlpha(0.6f);
            shimmerContainer2.setAlpha(0.6f);
            shimmerContainer3.setAlpha(0.6f);
            if (level < 80) {
                shimmerContainer1.setAlpha(1f);
                shimmerContainer1.startAnimation(animation);
                shimmerContainer2.clearAnimation();
                shimmerContainer3.clearAnimation();
            } else if (level < 95) {
                shimmerContainer1.setAlpha(1f);
                shimmerContainer2.setAlpha(1f);
                shimmerContainer1.clearAnimation();
                shimmerContainer2.startAnimation(animation);
                shimmerContainer3.clearAnimation();
            } else {
                shimmerContainer1.setAlpha(1f);
                shimmerContainer2.setAlpha(1f);
                shimmerContainer3.setAlpha(1f);
                shimmerContainer1.clearAnimation();
                shimmerContainer2.clearAnimation();
                shimmerContainer3.startAnimation(animation);
            }
        } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
            // A full battery shows all segments opaque and still; any other status hides the
            // charging icon and dims all segments to 0.6.
            percentIcon.setVisibility(View.VISIBLE);
            batteryShimmer.clearAnimation();
            shimmerContainer1.clearAnimation();
            shimmerContainer2.clearAnimation();
            shimmerContainer3.clearAnimation();

            shimmerContainer1.setAlpha(1f);
            shimmerContainer2.setAlpha(1f);
            shimmerContainer3.setAlpha(1f);
        } else {
            percentIcon.setVisibility(View.GONE);
            batteryShimmer.clearAnimation();
            shimmerContainer1.clearAnimation();
            shimmerContainer2.clearAnimation();
            shimmerContainer3.clearAnimation();
            shimmerContainer1.setAlpha(0.6f);
            shimmerContainer2.setAlpha(0.6f);
            shimmerContainer3.setAlpha(0.6f);
        }
    }

    /**
     * Home closes the screen and is consumed. For any other key, an exception thrown during
     * dispatch is swallowed and the key is reported as handled.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //close the screen on the home button
        if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            closeScreen();
            return true;
        } else {
            try {
                return super.dispatchKeyEvent(event);
            } catch (Exception e) {
                return true;
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Closing only finishes the activity; the lockscreen preference and the service are left
        // as they are.
        if (id == R.id.bt_close_container) {
            finish();
        }
        else if (id == R.id.bt_setting_container) {
            // The disable action sits on the negative button and the positive button only
            // dismisses, so confirming means pressing the negative side.
            new AlertDialog.Builder(ChargeScreenActivity.this)
                    .setTitle(R.string.disable_charge_title)
                    .setMessage(R.string.disable_charge_mess)
                    .setNegativeButton(R.string.str_disable, (dialog, which) -> onDisableConfirmed(dialog, which))
                    .setPositiveButton(R.string.str_not_now, (dialog, which) -> dialog.dismiss())
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .create().show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_dialog);
        bindViews();
        bindShimmerViews();
        initPlaceholders();

        // Fills in the clock at once, since the time-tick broadcast only arrives at the next
        // minute boundary.
        updateClock();

        //register broadcast receiver
        IntentFilter intentFilter = new IntentFilter();
        // ACTION_TIME_TICK is delivered only to receivers registered at runtime, so this filter
        // has to be registered in code to keep the clock ticking.
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(batteryReceiver, intentFilter);

        PreferencesUtil.getInstance(ChargeScreenActivity.this).setOpenLockscreens(true);
        // From Android O a background-started service must use startForegroundService, and that
        // service then has to call startForeground shortly after it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(
                    new Intent(getApplicationContext(), ScreenStatusService.class));
        } else {
            startService(
                    new Intent(getApplicationContext(), ScreenStatusService.class));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //unregister the broadcast receiver
        try {
            // unregisterReceiver throws if the receiver is not registered, so the failure is
            // logged instead of breaking destroy.
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateClock() {
        // The time uses 24-hour hours and minutes; the date shows the abbreviated weekday, the day
        // of the month and the full month name in the default locale.
        timeText.setText(DateFormat.format("HH:mm", Calendar.getInstance().getTime()));
        dateText.setText(new SimpleDateFormat("EEE, d MMMM").format(new Date()));
    }

    public void closeScreen() {
        finish();
    }
}
