/*
 * Hands out one shared helper whose show() runs the callback at once, on the caller's thread,
 * before it returns, so the work after the ad happens within that same call; AdConfig.isEnabled()
 * always answers true.
 */
package com.jalmevio.ringtoneforiphone.utils;

import android.app.Activity;

/**
 * Stand-in for the app's ad service, which is not rebuilt here: show() shows no ad and goes
 * straight on to the callback.
 */
public class AdHelper
{
	private static final AdHelper instance=new AdHelper();

	public static AdHelper getInstance()
	{
		return instance;
	}

	public void show(Activity activity,AdCallback callback)
	{
		callback.onComplete();
	}

	public interface AdCallback
	{
		void onComplete();
	}

	public static class AdConfig
	{
		/**
		 * Whether the ringtone and notification rows go through the ad first.
		 */
		public static boolean isEnabled()
		{
			return true;
		}
	}
}
