/*
 * Checks AlertSettings.shouldShowAlert against each setting it reads: the power switch, the
 * per-type switches, the ringer-mode switches and the daily time window.
 */
package com.zenvenor.flashalert;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import com.zenvenor.flashalert.core.AlertSettings;

import org.junit.Test;

import java.util.Calendar;

public class AlertSettingsTest extends AppTestCase {

    private boolean allows(String type) {
        return AlertSettings.getInstance(app).shouldShowAlert(app, type);
    }

    @Test
    public void powerAndPerTypeSwitchesRejectOnlyTheirAlerts() {
        // The empty type matches no per-type switch, so only power_value stops it.
        assertTrue(allows("incoming_call") && allows("incoming_sms") && allows(""));
        prefs("incoming_call_value", false);
        assertFalse(allows("incoming_call"));
        assertTrue(allows("incoming_sms"));
        prefs("incoming_text_value", false);
        assertFalse(allows("incoming_sms"));
        assertTrue(allows(""));
        prefs("power_value", false);
        assertFalse(allows(""));
    }

    @Test
    public void eachRingerModeHasItsOwnSwitch() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The vibrate switch matters only in vibrate mode. In the default ringer mode the alert
        // passes, and silent mode has its own switch.
        prefs("vibrate_mode_value", false);
        assertTrue(allows(""));
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertFalse(allows(""));
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertTrue(allows(""));
        prefs("silent_mode_value", false);
        assertFalse(allows(""));
    }

    /**
     * Sets the window from now plus startHours to now plus endHours, wrapping past midnight.
     */
    private void window(int startHours, int endHours) {
        Calendar now = Calendar.getInstance();
        prefs("set_time_on_off", true);
        // Adding 24 keeps the hour from going negative before % 24. Example at 00:30 with (-1, 1):
        // start is (0+24-1)%24 = 23 and end is 1, so the window runs 23:30 to 01:30 across
        // midnight.
        prefs("start_time_hour_value", (now.get(Calendar.HOUR_OF_DAY) + 24 + startHours) % 24);
        prefs("start_time_minute_value", now.get(Calendar.MINUTE));
        prefs("end_time_hour_value", (now.get(Calendar.HOUR_OF_DAY) + 24 + endHours) % 24);
        prefs("end_time_minute_value", now.get(Calendar.MINUTE));
    }

    @Test
    public void timeWindowAllowsAlertsOnlyInsideItEvenPastMidnight() {
        window(-1, 1);
        assertTrue(allows(""));
        window(1, 2);
        assertFalse(allows(""));
        // (1, -1) starts an hour ahead and ends an hour ago, so it leaves out the two hours around
        // now. (-1, -2) leaves out only the hour from two hours ago to one hour ago, so now is
        // inside.
        window(1, -1);
        assertFalse(allows(""));
        window(-1, -2);
        assertTrue(allows(""));
    }
}
