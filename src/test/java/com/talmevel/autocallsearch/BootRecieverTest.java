/*
 * Checks that a boot broadcast, sent while the app is marked stopped, starts IncomingCallActivity,
 * and that setting up that activity clears the stopped flag and posts exactly one notification.
 */
package com.talmevel.autocallsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootRecieverTest
{
	@Test
	public void bootOpensIncomingCallActivityWhichTurnsOverlayOn()
	{
		Application app=RuntimeEnvironment.getApplication();
		// The app is stopped first, so the later assertFalse shows the activity turns the search
		// back on rather than finding it already on.
		new SessionManager(app).setStopApp(true);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The broadcast is delivered on the main looper, so idling it runs the receiver before the
		// started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started=shadowOf(app).getNextStartedActivity();
		assertEquals(IncomingCallActivity.class.getName(), started.getComponent().getClassName());
		Robolectric.buildActivity(IncomingCallActivity.class, started).setup();
		assertFalse(new SessionManager(app).isAppStopped());
		assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
	}
}
