/*
 * Does the same job as the accessibility service through the notification listener API, which
 * delivers each new notification to onNotificationPosted. onCreate opens the "Pref_FlashAlerts"
 * preferences that supply the flash arguments. A posted notification must pass the serviceEnabled
 * and AlertSettings checks. The map of enabled packages is then rebuilt from FlashAppList, and a
 * matching package starts a FlashThread and a five-second hold-off.
 */
package com.zenvenor.flashalert.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.zenvenor.flashalert.core.AlertSettings;
import com.zenvenor.flashalert.core.FlashAppList;
import com.zenvenor.flashalert.core.FlashThread;

import java.util.HashMap;
import java.util.Map;

public class NotifyService extends NotificationListenerService {

	public static final String TAG = NotifyService.class.getName();
	private Context context;
	/**
	 * Volatile so that the reset written by the hold-off thread is seen by the thread that
	 * delivers notifications.
	 */
	private volatile boolean serviceEnabled = true;
	private Map<String, Boolean> enabledPackages;
	/**
	 * Set in onCreate and read only when a matching notification starts a flash.
	 */
	protected SharedPreferences prefs;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e(TAG, "onCreate");

		prefs = getApplicationContext().getSharedPreferences("Pref_FlashAlerts", Context.MODE_PRIVATE);
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		Log.e(TAG, "onNotificationPosted");
		if (serviceEnabled && AlertSettings.getInstance(getApplicationContext()).shouldShowAlert(getApplicationContext(), "")) {
			context = getApplicationContext();
			serviceEnabled = true;
			enabledPackages = new HashMap<String, Boolean>();
			for (String packageName : FlashAppList.getEnabledPackages(context)) {
				enabledPackages.put(packageName, true);
			}

			String currentActivePackage = sbn.getPackageName();
			Log.e(TAG, currentActivePackage);

			if (enabledPackages.containsKey(currentActivePackage)) {
				Log.e(TAG, "new thread notification");
				// Unset keys fall back to 250, 250, 2 and 0, so a stored sms_times_value of 3
				// would be passed instead of 2.
				new Thread(new FlashThread(context.getApplicationContext(), prefs.getInt("sms_on_length_value", 250),
						prefs.getInt("sms_off_length_value", 250), prefs.getInt("sms_times_value", 2),
						prefs.getInt("flash_module", 0))).start();
				// Cleared here, before the hold-off thread starts, so a notification arriving
				// right after this one is already skipped.
				serviceEnabled = false;
				new Thread(new Runnable() {
					@Override
					public void run() {
						serviceEnabled = false;
						SystemClock.sleep(5000); // delay 5 seconds
						serviceEnabled = true;
					}
				}).start();
			}
		}
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		// Removals are only logged and never stop a flash.
		Log.i(TAG, "Notification Removed");

	}
}
