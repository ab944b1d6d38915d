package com.talmevel.autocallsearch;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helpers shared by the screens and the call listener: the error log file, the caller's method
 * and line for log lines, and the ongoing notification that tells the call search is on.
 */
public class Util
{
	private static final int NOTIFICATION_ID = 1;

	//appending a line with date and time to the log file on external storage
	public static void appendLog(String text)
	{
		File logFile = new File(Environment.getExternalStorageDirectory(), "autocallsearch_log.txt");
		try
		{
			FileWriter writer = new FileWriter(logFile, true);
			writer.write(new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss").format(new Date())+" "+text+"\n");
			writer.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	// depth 1 is the method that calls this one
	public static String getMethodName(int depth)
	{
		return Thread.currentThread().getStackTrace()[depth + 1].getMethodName();
	}

	public static int getLineNumber()
	{
		return Thread.currentThread().getStackTrace()[2].getLineNumber();
	}

	//posting the running notification once, while the app is not stopped
	public static void setAppNotificationStatus(Context context, SessionManager sessionManager)
	{
		if(!sessionManager.isAppStopped() && !sessionManager.isNotified())
		{
			PendingIntent intent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);
			Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(context.getString(R.string.notification_text))
				.setContentIntent(intent)
				.setOngoing(true)
				.build();
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(NOTIFICATION_ID, notification);
			sessionManager.setNotify(true);
		}
	}

	public static void cancelNotification(Context context, SessionManager sessionManager)
	{
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(NOTIFICATION_ID);
		sessionManager.setNotify(false);
	}
}
