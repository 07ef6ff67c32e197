/*
 * Holds the app's alert preferences and a few small shared helpers. shouldShowAlert reads the
 * "Pref_FlashAlerts" preferences on each call. It applies, in order, the master switch, the
 * per-type switch, the ringer-mode switch and an optional time window, and returns false at the
 * first that blocks; the receivers call it before starting their services. Static helpers load
 * bundled Roboto fonts with a default fallback, check system settings for the app's listener or
 * accessibility service, and compare battery level against a stored limit. The remaining instance
 * methods restyle switches and enable or disable view trees.
 */
package com.zenvenor.flashalert.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;

import com.zenvenor.flashalert.service.FlashAlertsAccessibilityService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AlertSettings
{
	/**
	 * Lazily created single instance; its prefs come from the context passed on the first
	 * getInstance call.
	 */
	private static AlertSettings		instance;
	private SharedPreferences			prefs;

	public AlertSettings(Context context)
	{
		prefs = context.getSharedPreferences("Pref_FlashAlerts", Context.MODE_PRIVATE);
	}

	/**
	 * Later calls ignore their context argument and return the instance built on the first call.
	 */
	public static AlertSettings getInstance(Context context)
	{
		if (instance == null)
			instance = new AlertSettings(context);

		return instance;
	}

	/**
	 * Each font loader returns Typeface.DEFAULT when the asset is missing, unreadable or yields
	 * null, so callers always receive a usable typeface.
	 */
	public static Typeface loadLightTypeface(Context context)
	{
		Typeface typeface;
		try
		{
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
			if (typeface == null)
				typeface = Typeface.DEFAULT;
			return typeface;
		}
		catch (Exception e)
		{
			return Typeface.DEFAULT;
		}
	}

	public static Typeface loadMediumTypeface(Context context)
	{
		Typeface typeface;
		try
		{
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
			if (typeface == null)
				typeface = Typeface.DEFAULT;
			return typeface;
		}
		catch (Exception e)
		{
			return Typeface.DEFAULT;
		}
	}

	public static Typeface loadRegularTypeface(Context context)
	{
		Typeface typeface;
		try
		{
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
			if (typeface == null)
				typeface = Typeface.DEFAULT;
			return typeface;
		}
		catch (Exception e)
		{
			return Typeface.DEFAULT;
		}
	}

	/**
	 * On API 18 and above this checks the notification listener setting rather than accessibility;
	 * older versions scan the enabled accessibility services.
	 */
	public static boolean isAccessibilityServiceEnabled(Context context)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			return isNotificationListenerEnabled(context);
		}
		else
		{
			return isAccessibilityServiceEnabledLegacy(context);
		}
	}

	private static boolean isAccessibilityServiceEnabledLegacy(Context context)
	{
		// Entry looked for in the colon-separated system list, in package/ClassName form.
		String enabledServicesSetting = context.getPackageName() + "/" + FlashAlertsAccessibilityService.class.getName();

		// Stays 0 if the setting is absent, which makes the method return false.
		int accessibilityEnabled = 0;
		try
		{
			accessibilityEnabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
		}
		catch (Settings.SettingNotFoundException e)
		{
			e.printStackTrace();
		}
		final TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');

		if (accessibilityEnabled == 1)
		{
			String settingValue = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			if (settingValue != null)
			{
				colonSplitter.setString(settingValue);
				while (colonSplitter.hasNext())
				{
					String accessibilityService = colonSplitter.next();
					if (accessibilityService.equalsIgnoreCase(enabledServicesSetting))
					{
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * A plain substring test of the package name against the whole setting string, so any listener
	 * of this package counts; a null setting means false.
	 */
	private static boolean isNotificationListenerEnabled(Context context)
	{
		String pkgName = context.getPackageName();
		final String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
		if (flat != null)
		{
			return flat.contains(pkgName);
		}
		return false;
	}

	/**
	 * False while the battery level is below the limit set in the battery dialog, 5% when unset.
	 */
	public static boolean hasBatteryForFlash(Context context)
	{
		BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
		// Capacity is a percentage; for example, level 4 with the default limit of 5 returns
		// false.
		int level = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
		return level >= context.getSharedPreferences("Pref_FlashAlerts", Context.MODE_PRIVATE).getInt("battery_value", 5);
	}

	public static boolean isNougatOrLater()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
	}

	public boolean shouldShowAlert(Context context, String type)
	{
		// Re-read on every call from the given context, replacing the prefs set in the
		// constructor.
		prefs = context.getSharedPreferences("Pref_FlashAlerts", Context.MODE_PRIVATE);
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int            ringerMode   = am.getRingerMode();
		boolean powerButton 		 = prefs.getBoolean("power_value", true);
		boolean incomingCall		 = prefs.getBoolean("incoming_call_value", true);
		boolean incomingText		 = prefs.getBoolean("incoming_text_value", true);
		boolean normalMode			 = prefs.getBoolean("normal_mode_value", true);
		boolean vibrateMode			 = prefs.getBoolean("vibrate_mode_value", true);
		boolean silentMode			 = prefs.getBoolean("silent_mode_value", true);
		boolean time				 = prefs.getBoolean("set_time_on_off", false);
		int starttime_hh  			 = prefs.getInt("start_time_hour_value", 18);
		int starttime_mm  			 = prefs.getInt("start_time_minute_value", 0);
		int endtime_hh    			 = prefs.getInt("end_time_hour_value", 6);
		int endtime_MM    			 = prefs.getInt("end_time_minute_value", 0);

		// Master switch comes first: when it is off, no alert type passes. A type string other
		// than the two known ones only faces the master, ringer and time checks.
		if (!powerButton) return false;
		if (!incomingCall && type.equals("incoming_call")) return false;
		if (!incomingText && type.equals("incoming_sms")) return false;

		// Any other ringer mode skips this check.
		if (ringerMode == AudioManager.RINGER_MODE_NORMAL)
		{
			if (!normalMode) return false;
		}
		else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE)
		{
			if (!vibrateMode) return false;
		}
		else if (ringerMode == AudioManager.RINGER_MODE_SILENT)
		{
			if (!silentMode) return false;
		}

		// Time window check; by default it is off, with a window of 18:00 to 06:00.
		if (time)
		{
			Calendar calendar = Calendar.getInstance();
			int MM = calendar.get(Calendar.MINUTE);
			int hh = calendar.get(Calendar.HOUR_OF_DAY);
			// These strings are not zero-padded, e.g. "6:0", and all three parse onto the same
			// base date, so only the time of day is compared.
			String endTime = endtime_hh + ":" + endtime_MM;
			String startTime = starttime_hh + ":" + starttime_mm;
			String current_time = hh + ":" + MM;

			Log.e("CallService", "date:" + startTime + "  " + endTime + "  " + current_time);
			try
			{
				Date endTimeDate = new SimpleDateFormat("HH:mm").parse(endTime);
				Date startTimeDate = new SimpleDateFormat("HH:mm").parse(startTime);
				Date currentTimeDate = new SimpleDateFormat("HH:mm").parse(current_time);
				// Same-day window: the current time must be strictly inside it. For example, with
				// start 09:00 and end 17:00 the alert is blocked at exactly 09:00 and at 17:00.
				// Equal start and end hours also take this branch.
				if (starttime_hh <= endtime_hh)
				{
					if (currentTimeDate.after(startTimeDate) && currentTimeDate.before(endTimeDate))
						Log.e("CallService", "date in");
					else
					{
						Log.e("CallService", "date out");
						return false;
					}
				}
				else
				{
					// Overnight window such as the default 18:00 to 06:00: only times strictly
					// between end and start are blocked. For example, 12:30 returns false, while
					// 22:00, 18:00 and 06:00 pass.
					if (currentTimeDate.before(startTimeDate) && currentTimeDate.after(endTimeDate))
					{
						Log.e("CallService", "date in");
						return false;
					}
					else
					{
						Log.e("CallService", "date out");
					}
				}
			}
			catch (ParseException e)
			{
				// A parse failure skips the window check and lets the alert through.
				e.printStackTrace();
			}
		}

		return true;
	}

	/**
	 * When checked, multiplying by white keeps the drawables' own colours. When unchecked they are
	 * multiplied by grey, and the track uses a partly transparent value.
	 */
	public void tintSwitch(SwitchCompat swt)
	{
		if (swt.isChecked())
		{
			swt.getThumbDrawable().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.MULTIPLY);
			swt.getTrackDrawable().setColorFilter(Color.parseColor("#90ffffff"), PorterDuff.Mode.MULTIPLY);
		}
		else
		{
			swt.getThumbDrawable().setColorFilter(Color.parseColor("#757575"), PorterDuff.Mode.MULTIPLY);
			swt.getTrackDrawable().setColorFilter(Color.parseColor("#90757575"), PorterDuff.Mode.MULTIPLY);
		}
	}

	/**
	 * Depth-first: the view is changed before its children. ImageViews are also faded to 0.2 alpha
	 * when disabled and restored to full alpha when enabled.
	 */
	public void setViewEnabledRecursive(View view, boolean enabled)
	{

		view.setEnabled(enabled);
		if (view instanceof ImageView)
		{
			if (!enabled)
				view.setAlpha(0.2f);
			else
				view.setAlpha(1);

		}
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int idx = 0; idx < group.getChildCount(); idx++)
				setViewEnabledRecursive(group.getChildAt(idx), enabled);
		}
	}
}
