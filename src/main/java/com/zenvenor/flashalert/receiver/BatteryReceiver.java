/*
 * Reacts to charger and boot broadcasts while the lock-screen option is on. Connecting power opens
 * the charge screen and starts ScreenStatusService, boot starts that service, and disconnecting
 * power stops it. Both branches do the same work and differ only in how the service is started.
 */
package com.zenvenor.flashalert.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zenvenor.flashalert.core.PreferencesUtil;
import com.zenvenor.flashalert.service.ScreenStatusService;
import com.zenvenor.flashalert.view.ChargeScreenActivity;

public class BatteryReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// With the option off, every broadcast is ignored, including boot, so the service is not
		// started.
		if (!PreferencesUtil.getInstance(context.getApplicationContext()).isOpenLockscreens())
			return;

		// From Android O onward, a service started from the background must be started with
		// startForegroundService.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// Actions other than these three fall through with no effect.
			switch (intent.getAction())
			{
				case Intent.ACTION_POWER_DISCONNECTED:
					context.stopService(new Intent(context.getApplicationContext(), ScreenStatusService.class));
					break;

				case Intent.ACTION_BOOT_COMPLETED:
					context.startForegroundService(new Intent(context.getApplicationContext(), ScreenStatusService.class));
					break;

				case Intent.ACTION_POWER_CONNECTED:
					// NEW_TASK is required to start an activity from a receiver's context;
					// CLEAR_TOP clears activities above an existing charge screen, and the screen
					// is kept out of recents.
					Intent chargeIntent = new Intent(context.getApplicationContext(), ChargeScreenActivity.class);
					chargeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					context.startActivity(chargeIntent);
					context.startForegroundService(new Intent(context.getApplicationContext(), ScreenStatusService.class));
					break;
			}
		}
		else
		{
			switch (intent.getAction())
			{
				case Intent.ACTION_POWER_DISCONNECTED:
					context.stopService(new Intent(context.getApplicationContext(), ScreenStatusService.class));
					break;

				case Intent.ACTION_BOOT_COMPLETED:
					context.startService(new Intent(context.getApplicationContext(), ScreenStatusService.class));
					break;

				case Intent.ACTION_POWER_CONNECTED:
					Intent chargeIntent = new Intent(context.getApplicationContext(), ChargeScreenActivity.class);
					chargeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					context.startActivity(chargeIntent);
					context.startService(new Intent(context.getApplicationContext(), ScreenStatusService.class));
					break;
			}
		}
	}
}
