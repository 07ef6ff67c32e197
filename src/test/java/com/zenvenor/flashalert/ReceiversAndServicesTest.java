/*
 * Drives the broadcast receivers and services by hand. Each test calls a receiver's onReceive,
 * takes the service intent it queued from the shadow application, and builds that service with
 * Robolectric, calling startCommand itself because Robolectric starts nothing on its own. Torch
 * switches are recorded by the camera callback from AppTestCase.addCameras. Flashing runs on other
 * threads, so the tests poll with await, which also idles the main looper, before checking counts
 * and blink lengths. Battery level, battery limit and blink patterns are set through prefs and the
 * battery shadow before the receiver fires.
 */
package com.zenvenor.flashalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.view.accessibility.AccessibilityEvent;

import com.zenvenor.flashalert.core.FlashAppList;
import com.zenvenor.flashalert.core.PreferencesUtil;
import com.zenvenor.flashalert.receiver.BatteryReceiver;
import com.zenvenor.flashalert.receiver.PhoneReceiver;
import com.zenvenor.flashalert.receiver.SmsReceiver;
import com.zenvenor.flashalert.service.CallService;
import com.zenvenor.flashalert.service.FlashAlertsAccessibilityService;
import com.zenvenor.flashalert.service.MessageService;
import com.zenvenor.flashalert.service.ScreenStatusService;
import com.zenvenor.flashalert.view.ChargeScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

public class ReceiversAndServicesTest extends AppTestCase {

    private static Intent phoneState(String state) {
        // The incoming number is sent with both call states, the ringing and the idle one.
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "555");
    }

    private Intent nextService(Class<?> expected) {
        // Takes the next queued service start and fails unless it is for the expected class.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void ringingCallBlinksTheSavedPatternUntilTheCallEnds() throws Exception {
        addCameras(1);
        // 50% is well above the 5% limit the battery dialog shows by default.
        battery(50);
        prefs("call_on_length_value", 100);
        prefs("call_off_length_value", 300);
        new PhoneReceiver().onReceive(app, phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        // startCommand(0, 1) passes no flags and start id 1, as a first start would.
        ServiceController<CallService> call = Robolectric.buildService(CallService.class, nextService(CallService.class))
                .create().startCommand(0, 1);
        assertTrue(shadowOf(call.get()).getLastForegroundNotification() != null);
        // Waits for at least three on switches, so the blinking has clearly started before the
        // call ends.
        await(() -> torchOnCount() >= 3);

        // The idle state makes the receiver queue a second CallService start, and that start, with
        // id 2, makes the service stop itself.
        new PhoneReceiver().onReceive(app, phoneState(TelephonyManager.EXTRA_STATE_IDLE));
        call.withIntent(nextService(CallService.class)).startCommand(0, 2);
        assertTrue(shadowOf(call.get()).isStoppedBySelf());
        call.destroy();
        // Waits for the blinking thread to log its exit, so no torch switch can arrive after the
        // checks below.
        await(() -> ShadowLog.getLogsForTag("CallService").stream().anyMatch(log -> log.msg.equals("break thread")));
        // Every recorded blink is expected to follow the saved 100 ms on, 300 ms off pattern.
        assertBlinks(100, 300);
    }

    @Test
    public void accessibilityServiceFlashesOnlyForEnabledApps() throws Exception {
        addCameras(1);
        // Only the mail app is enabled, so the chat event must leave the torch untouched.
        FlashAppList.setEnabled(app, "com.example.mail", true);
        FlashAlertsAccessibilityService service = Robolectric.buildService(FlashAlertsAccessibilityService.class).create().get();
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName("com.example.chat");
        service.onAccessibilityEvent(event);
        // A real 100 ms sleep gives any flashing thread time to switch the torch, if it wrongly
        // started.
        Thread.sleep(100);
        assertEquals(0, torch.size());
        event.setPackageName("com.example.mail");
        service.onAccessibilityEvent(event);
        // Four switches means two on and two off.
        await(() -> torch.size() == 4);
        // The service's 5 s pause advances Robolectric's shared clock at once, so blink lengths
        // are not compared here.
        assertEquals(2, torchOnCount());
    }

    @Test
    public void callsSwitchedOffStartNothing() {
        // With call alerts off, the receiver queues no service at all.
        prefs("incoming_call_value", false);
        new PhoneReceiver().onReceive(app, phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void smsBlinksTheSavedNumberOfTimes() throws Exception {
        addCameras(1);
        battery(50);
        prefs("sms_on_length_value", 100);
        prefs("sms_off_length_value", 300);
        // The count of 3 should give exactly three on switches before the service stops itself.
        prefs("sms_times_value", 3);
        new SmsReceiver().onReceive(app, new Intent("android.provider.Telephony.SMS_RECEIVED"));
        MessageService service = Robolectric.buildService(MessageService.class, nextService(MessageService.class))
                .create().startCommand(0, 1).get();
        await(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(3, torchOnCount());
        assertBlinks(100, 300);
    }

    @Test
    public void belowTheBatteryLimitNeitherCallNorSmsFlashes() throws Exception {
        addCameras(1);
        // A limit of 20 with the battery at 19 puts the level just below the limit.
        prefs("battery_value", 20);
        battery(19);
        new PhoneReceiver().onReceive(app, phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        // CallService is started as well, so the empty torch list covers calls as well as SMS.
        Robolectric.buildService(CallService.class, nextService(CallService.class)).create().startCommand(0, 1);
        new SmsReceiver().onReceive(app, new Intent("android.provider.Telephony.SMS_RECEIVED"));
        MessageService sms = Robolectric.buildService(MessageService.class, nextService(MessageService.class))
                .create().startCommand(0, 1).get();
        // Waits until the SMS service has stopped itself, so the empty torch list is final.
        await(() -> shadowOf(sms).isStoppedBySelf());
        assertTrue(shadowOf(sms).isStoppedBySelf());
        assertEquals(0, torch.size());
    }

    @Test
    public void chargingOpensTheChargeScreenAndWatchesTheScreenUntilUnplugged() {
        // The option is on, so plugging in opens the charge screen and starts the screen watcher.
        PreferencesUtil.getInstance(app).setOpenLockscreens(true);
        new BatteryReceiver().onReceive(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals(ChargeScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        ServiceController<ScreenStatusService> screen = Robolectric.buildService(ScreenStatusService.class,
                nextService(ScreenStatusService.class)).create().startCommand(0, 1);
        assertTrue(shadowOf(screen.get()).getLastForegroundNotification() != null);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        // Without charging, screen-on opens nothing.
        assertNull("not charging", shadowOf(app).getNextStartedActivity());
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE)).setIsCharging(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        // Once the battery reports charging, screen-on opens the charge screen again.
        assertEquals(ChargeScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Unplugging stops the watcher, and once it is destroyed, screen-on opens nothing.
        new BatteryReceiver().onReceive(app, new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertEquals(ScreenStatusService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        screen.destroy();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withTheChargingScreenOffPowerEventsDoNothing() {
        // With the option off, neither plugging in nor boot starts an activity or a service.
        PreferencesUtil.getInstance(app).setOpenLockscreens(false);
        new BatteryReceiver().onReceive(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        new BatteryReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
