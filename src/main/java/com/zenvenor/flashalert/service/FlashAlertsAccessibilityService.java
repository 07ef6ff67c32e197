/*
 * Flashes the light when a notification-state accessibility event comes from a package on the
 * enabled list and the alert settings allow it. onServiceConnected limits delivery to that one
 * event type. onAccessibilityEvent rebuilds the package map from FlashAppList on each event, so
 * changes to the list apply from the next event. After a flash, a background thread clears
 * serviceEnabled for five seconds, and events in that time are skipped.
 */
package com.zenvenor.flashalert.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.zenvenor.flashalert.core.AlertSettings;
import com.zenvenor.flashalert.core.FlashAppList;
import com.zenvenor.flashalert.core.FlashThread;

import java.util.HashMap;
import java.util.Map;

public class FlashAlertsAccessibilityService extends AccessibilityService {

	public static final String TAG = FlashAlertsAccessibilityService.class.getName();
	private Context context;
	/**
	 * Keys are package names and every value is true, so only membership is tested.
	 */
	private Map<String, Boolean> enabledPackages;
	private boolean serviceEnabled = true;

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
			Log.e(TAG, "" + event.getPackageName());
			if (serviceEnabled && AlertSettings.getInstance(getApplicationContext()).shouldShowAlert(getApplicationContext(), "")) {
				context = getApplicationContext();
				enabledPackages = new HashMap<String, Boolean>();
				for (String packageName : FlashAppList.getEnabledPackages(context)) {
					enabledPackages.put(packageName, true);
				}

				String currentActivePackage = "" + event.getPackageName();

				if (enabledPackages.containsKey(currentActivePackage)) {
					// These arguments are fixed, while NotifyService reads its values from
					// preferences.
					new Thread(new FlashThread(context, 150, 150, 2, 0)).start();
					// Suppress further alerts for a short while
					new Thread(new Runnable() {
						@Override
						public void run() {
							serviceEnabled = false;
							SystemClock.sleep(5000);
							serviceEnabled = true;
						}
					}).start();
				}
			}
		}
	}

	@Override
	public void onInterrupt() {

	}

	@Override
	protected void onServiceConnected() {

		AccessibilityServiceInfo config = new AccessibilityServiceInfo();
		config.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
		config.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
		// Events of the same type arrive at most once per 100 ms.
		config.notificationTimeout = 100;

		setServiceInfo(config);
	}

}
