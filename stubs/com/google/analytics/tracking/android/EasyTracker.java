/*
 * Stand-in for Google Analytics v3's EasyTracker, which no registry here serves. It keeps the
 * calls the app makes and logs each hit; it sends nothing.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EasyTracker
{
	private static EasyTracker instance;

	public static synchronized EasyTracker getInstance(Context context)
	{
		if(instance==null)
		{
			instance=new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity)
	{
		Log.i("EasyTracker", "start "+activity.getClass().getName());
	}

	public void activityStop(Activity activity)
	{
		Log.i("EasyTracker", "stop "+activity.getClass().getName());
	}

	public void send(Map<String, String> hit)
	{
		Log.i("EasyTracker", "hit "+hit);
	}
}
