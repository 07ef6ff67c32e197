/*
 * Watches whatever content URI it is registered for and, on each change, compares the current
 * music-stream volume with the last one seen. It records the new level whether the volume rose or
 * fell.
 */
package com.zenvenor.flashalert.receiver;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;

import com.zenvenor.flashalert.core.FlashThread;

public class VolumeObserver extends ContentObserver
{
	/**
	 * Music-stream volume at construction, or after the last change that moved it.
	 */
	private int			lastVolume;
	private Context		context;
	private FlashThread	callback;

	public VolumeObserver(Context context, Handler handler, FlashThread callback)
	{
		super(handler);
		this.context = context;
		this.callback = callback;

		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		lastVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	@Override
	public boolean deliverSelfNotifications()
	{
		return super.deliverSelfNotifications();
	}

	@Override
	public void onChange(boolean selfChange)
	{
		super.onChange(selfChange);
		Log.e("CallService", "onChange");
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int nowVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Positive when the volume dropped, e.g. 7 to 5 gives 2; a zero delta leaves lastVolume as
		// it is.
		int delta = lastVolume - nowVolume;

		if (delta > 0)
		{
			lastVolume = nowVolume;
		}
		else if (delta < 0)
		{
			lastVolume = nowVolume;
		}
	}
}
