package com.talmevel.autocallsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	static final String CALLS="number,type,date,duration\n"
		+"+1 (555) 123-4567,1,1700000000000,30\n"
		+"555-987-6543,2,1700000600000,0\n"
		+"12345,3,1700000300000,0\n";

	@Test
	public void listsUnknownCallsNewestFirst() throws Exception
	{
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		PhoneData.load(RuntimeEnvironment.getApplication().getContentResolver(), CALLS, "Ann,5559876543\n");
		MainActivity activity=Robolectric.setupActivity(MainActivity.class);
		ListView list=PhoneData.waitForList(activity);
		assertEquals(2, list.getAdapter().getCount());
		View first=list.getAdapter().getView(0, null, list);
		assertEquals("12345", ((TextView) first.findViewById(R.id.call_number)).getText().toString());
		assertEquals("14-Nov-2023 22:18", ((TextView) first.findViewById(R.id.call_date)).getText().toString());
		assertEquals(R.drawable.missed, shadowOf(((ImageView) first.findViewById(R.id.indicater_img)).getDrawable()).getCreatedFromResId());
		View second=list.getAdapter().getView(1, null, list);
		assertEquals("555-123-4567", ((TextView) second.findViewById(R.id.call_number)).getText().toString());
		assertEquals(R.drawable.incoming, shadowOf(((ImageView) second.findViewById(R.id.indicater_img)).getDrawable()).getCreatedFromResId());
		assertTrue(activity.getSupportActionBar().isShowing());
		assertFalse(new SessionManager(activity).isAppStopped());
		Notification running=shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertTrue((running.flags & Notification.FLAG_ONGOING_EVENT)!=0);
	}
}
