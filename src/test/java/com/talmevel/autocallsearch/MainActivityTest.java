/*
 * Checks the home screen through its call list, options menu and dialogs: which calls are listed
 * and how rows look, that Stop and Start flip the stopped flag and the notification, the version
 * and info dialogs, and the web search and add-contact flows opened from an unknown caller's row.
 * Each list test loads CALLS and one contact into the in-memory provider, then waits for the
 * loader before reading rows.
 */
package com.talmevel.autocallsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import com.talmevel.autocallsearch.loader.CallLogLoader;

import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * The types are 1, 2 and 3, which CallLog.Calls defines as incoming, outgoing and missed.
	 * Ann's 5559876543 matches the second number, so only the first and third calls are expected
	 * in the list.
	 */
	static final String CALLS="number,type,date,duration\n"
		+"+1 (555) 123-4567,1,1700000000000,30\n"
		+"555-987-6543,2,1700000600000,0\n"
		+"12345,3,1700000300000,0\n";

	// two unknown numbers and Ann's saved one
	ListView callList() throws Exception
	{
		// The provider must be registered and filled before setupActivity, because the screen's
		// loader queries it as the activity starts.
		PhoneData.load(RuntimeEnvironment.getApplication().getContentResolver(), CALLS, "Ann,5559876543\n");
		return PhoneData.waitForList(Robolectric.setupActivity(MainActivity.class));
	}

	@Test
	public void listsUnknownCallsNewestFirst() throws Exception
	{
		// The row date is expected in the default time zone, so it is pinned to UTC to keep the
		// expected text the same on any machine.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		ListView list=callList();
		MainActivity activity=(MainActivity) list.getContext();
		assertEquals(2, list.getAdapter().getCount());
		// Row 0 is the missed call 12345 at 1700000300000, which is newer than 1700000000000. The
		// outgoing call at 1700000600000 is the newest but belongs to Ann.
		View first=list.getAdapter().getView(0, null, list);
		assertEquals("12345", ((TextView) first.findViewById(R.id.call_number)).getText().toString());
		assertEquals("14-Nov-2023 22:18", ((TextView) first.findViewById(R.id.call_date)).getText().toString());
		assertEquals(R.drawable.missed, shadowOf(((ImageView) first.findViewById(R.id.indicater_img)).getDrawable()).getCreatedFromResId());
		// CALLS has no sim_id column, and a row without one is expected to show no SIM text.
		assertEquals("", ((TextView) first.findViewById(R.id.sim_info)).getText().toString());
		View second=list.getAdapter().getView(1, null, list);
		// The stored number +1 (555) 123-4567 is expected to show in grouped form.
		assertEquals("555-123-4567", ((TextView) second.findViewById(R.id.call_number)).getText().toString());
		assertEquals(R.drawable.incoming, shadowOf(((ImageView) second.findViewById(R.id.indicater_img)).getDrawable()).getCreatedFromResId());
		assertTrue(activity.getSupportActionBar().isShowing());
		// Opening the home screen is expected to leave the app running and post the running
		// notification.
		assertFalse(new SessionManager(activity).isAppStopped());
		Notification running=notifications(activity).get(0);
		// FLAG_ONGOING_EVENT is the flag that Notification.Builder.setOngoing(true) sets.
		assertTrue((running.flags & Notification.FLAG_ONGOING_EVENT)!=0);
	}

	List<Notification> notifications(Context context)
	{
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/**
	 * Builds the options menu on a RoboMenu and checks that exactly one of Stop and Start is
	 * visible: Stop while the app runs, Start once it is stopped.
	 */
	void assertMenuShows(MainActivity activity, boolean stop)
	{
		Menu menu=new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals(stop, menu.findItem(R.id.action_Stop).isVisible());
		assertEquals(!stop, menu.findItem(R.id.action_Start).isVisible());
	}

	@Test
	public void stopAndStartFlipOverlayAndNotification()
	{
		// The menu is checked before any click, when the app counts as running.
		MainActivity activity=Robolectric.setupActivity(MainActivity.class);
		assertMenuShows(activity, true);
		// Stop is expected to set the stopped flag, cancel the notification and finish the
		// activity, after which the menu offers Start.
		shadowOf(activity).clickMenuItem(R.id.action_Stop);
		assertTrue(new SessionManager(activity).isAppStopped());
		assertEquals(0, notifications(activity).size());
		assertTrue(activity.isFinishing());
		assertMenuShows(activity, false);
		// Start is expected to clear the flag and post the notification again.
		shadowOf(activity).clickMenuItem(R.id.action_Start);
		assertFalse(new SessionManager(activity).isAppStopped());
		assertEquals(1, notifications(activity).size());
	}

	@Test
	public void copyrightsAndAboutShowVersionAndText()
	{
		MainActivity activity=Robolectric.setupActivity(MainActivity.class);
		// Each pair is a menu item id and the string its dialog should show. Both dialogs are read
		// through the same view ids.
		int[][] items={{R.id.action_copyrights, R.string.copy_rights}, {R.id.action_about, R.string.about_app}};
		for(int[] item : items)
		{
			shadowOf(activity).clickMenuItem(item[0]);
			Dialog dialog=ShadowDialog.getLatestDialog();
			assertEquals("App Version : 1.0", ((TextView) dialog.findViewById(R.id.app_version)).getText().toString());
			assertEquals(activity.getString(item[1]), ((TextView) dialog.findViewById(R.id.textinfo)).getText().toString());
			// okBtn is expected to dismiss the dialog before the next item is clicked.
			dialog.findViewById(R.id.okBtn).performClick();
			assertFalse(dialog.isShowing());
		}
	}

	/**
	 * Position 1 is the +1 (555) 123-4567 call, the older of the two unknown rows.
	 */
	View unknownRow() throws Exception
	{
		ListView list=callList();
		return list.getAdapter().getView(1, null, list);
	}

	@Test
	public void searchIconLoadsSearchOfGroupedNumber() throws Exception
	{
		unknownRow().findViewById(R.id.search_google).performClick();
		Dialog dialog=ShadowDialog.getLatestDialog();
		WebView web=(WebView) dialog.findViewById(R.id.webView);
		// The search uses the grouped form of the number, not the raw form stored in the call log.
		assertEquals("https://www.google.com/search?q=555-123-4567", shadowOf(web).getLastLoadedUrl());
		// Robolectric's WebView loads nothing, so onPageFinished is called by hand, and the
		// progress bar is then expected to be hidden.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, dialog.findViewById(R.id.progressBar1).getVisibility());
		dialog.findViewById(R.id.closeBtn).performClick();
		assertFalse(dialog.isShowing());
	}

	/**
	 * Calls the click listener of the latest PopupMenu with one of its items, as tapping that item
	 * would.
	 */
	void choose(int item)
	{
		PopupMenu popup=ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
	}

	@Test
	public void rowTapAddsContactOrSearches() throws Exception
	{
		View row=unknownRow();
		// Tapping the row is expected to open a PopupMenu with search and add-to-contact items.
		row.findViewById(R.id.clickView).performClick();
		choose(R.id.google_search);
		assertEquals("https://www.google.com/search?q=555-123-4567", shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webView)).getLastLoadedUrl());
		// Choosing search opened a dialog but no new popup, so choose still reaches the popup from
		// the row tap.
		choose(R.id.addtocontact);
		Dialog dialog=ShadowDialog.getLatestDialog();
		// Cancel is expected to close the add-contact dialog without adding anything.
		dialog.findViewById(R.id.btn_Cancel).performClick();
		assertFalse(dialog.isShowing());
		choose(R.id.addtocontact);
		dialog=ShadowDialog.getLatestDialog();
		// The phone field is expected to be filled with the number as stored in the call log, not
		// the grouped form.
		assertEquals("+1 (555) 123-4567", ((EditText) dialog.findViewById(R.id.et_mobile_phone)).getText().toString());
		((EditText) dialog.findViewById(R.id.et_name)).setText("Bob");
		dialog.findViewById(R.id.btn_add).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("Contact is successfully added", ShadowToast.getTextOfLatestToast());
		// After Add, the number is expected to be found as a contact through the provider.
		assertTrue(new CallLogLoader(row.getContext(), null, null).contactExists("+1 (555) 123-4567"));
	}
}
