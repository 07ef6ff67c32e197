/*
 * Shows a portrait, full-screen splash with a blinking star and preloads a backup interstitial ad.
 * After 3.5 seconds it opens MainSettingsActivity and finishes itself. The delayed launch is
 * posted on handler, and onDestroy removes it so it never fires after the splash is gone.
 */
package com.zenvenor.flashalert.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvenor.flashalert.core.AdManager;
import com.zenvenor.flashalerts.R;

public class SplashActivity extends AppCompatActivity {
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // requestWindowFeature has to come before setContentView, which would otherwise make it
        // throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        enableCutoutMode();
        setContentView(R.layout.activity_splash);

        // Fades from transparent to opaque over 500 ms and back again, repeating forever, so one
        // full blink takes one second.
        Animation blink = new AlphaAnimation(0, 1);
        blink.setDuration(500); // toggle visibility every 0.5 seconds
        blink.setStartOffset(20);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(Animation.INFINITE);
        ImageView star = findViewById(R.id.star);
        star.startAnimation(blink);

        AdManager.preloadBackupInterstitialAd(getApplicationContext());

        handler.postDelayed(() -> goToMainSettings(), 3500);
    }

    /**
     * Enable cutout mode for support Android Pie.
     */
    private void enableCutoutMode() {
        // Ensure content can move under the camera cutout area
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Shows under the camera cutout area
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(params);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    private void goToMainSettings() {
        Intent i = new Intent(this, MainSettingsActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        // Finishing removes the splash, so pressing back on the settings screen does not return to
        // it.
        finish();
    }

    /**
     * The empty body swallows the back press, so the splash can only end through the timed launch.
     */
    @Override
    public void onBackPressed() {
    }
}
