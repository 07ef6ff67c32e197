/*
 * Opens the charge screen directly and checks that opening it turns the lock-screen option on and
 * starts ScreenStatusService. A battery broadcast is then sent, and the test checks the values the
 * screen shows. Finally the settings button's dialog is used twice: its positive button only
 * closes the dialog, while its negative button turns the option off, stops the service and
 * finishes the activity.
 */
package com.zenvenor.flashalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import com.zenvenor.flashalert.core.PreferencesUtil;
import com.zenvenor.flashalert.service.ScreenStatusService;
import com.zenvenor.flashalert.view.ChargeScreenActivity;
import com.zenvenor.flashalerts.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ChargeScreenActivityTest extends AppTestCase {

    /**
     * Reads the current text of the TextView with the given id, as a String.
     */
    private static String text(ChargeScreenActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheBatteryAndTurnsTheOptionOnUntilDisabled() {
        ChargeScreenActivity activity = Robolectric.buildActivity(ChargeScreenActivity.class).setup().get();
        assertTrue(PreferencesUtil.getInstance(app).isOpenLockscreens());
        assertEquals(ScreenStatusService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The broadcast reports a 305 temperature and a 4200 voltage, which the next asserts
        // expect to be shown as 30°C and 4.20V.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 305).putExtra(BatteryManager.EXTRA_VOLTAGE, 4200)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT));
        // The broadcast is delivered to the activity's receiver only when the main looper runs.
        idle();
        assertEquals("80%", text(activity, R.id.tv_percent));
        assertEquals("30\u00b0C", text(activity, R.id.tvBatteryStatus1));
        assertEquals("4.20V", text(activity, R.id.tvBatteryStatus2));
        assertEquals(activity.getString(R.string.str_health_over_head), text(activity, R.id.tvBatteryStatus3));
        // The charging status passed in the extras is expected to leave this view visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_percent).getVisibility());

        activity.findViewById(R.id.bt_setting_container).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After the positive button the dialog is closed, but the activity goes on.
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.bt_setting_container).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button turns the option off, so the service is stopped and the screen
        // finishes.
        assertFalse(PreferencesUtil.getInstance(app).isOpenLockscreens());
        assertEquals(ScreenStatusService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
