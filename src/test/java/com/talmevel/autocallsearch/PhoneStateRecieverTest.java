/*
 * Drives the phone state receiver through Robolectric's TelephonyManager shadow and counts the
 * views added to the window manager. The tests check that an unknown ringing number gets one
 * search overlay, which goes away on idle or on close, that a saved contact gets none, and that a
 * stopped app gets none.
 */
package com.talmevel.autocallsearch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneStateRecieverTest
{
	Application app;

	@Before
	public void setUp()
	{
		app=RuntimeEnvironment.getApplication();
		// The call log has a header and no rows, and Ann is the only saved contact.
		PhoneData.load(app.getContentResolver(), "number\n", "Ann,555-987-6543\n");
		// The listener is static and can outlive a test, so it is cleared here. Otherwise
		// onReceive would skip registering with this test's TelephonyManager.
		PhoneStateReciever.listener=null;
		// The broadcast makes the receiver register its listener, and idling the main looper
		// delivers it.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
	}

	void ring(int state, String number)
	{
		// Idling after setCallState runs any work the listener posted to the main looper before
		// overlays are counted.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
		shadowOf(Looper.getMainLooper()).idle();
	}

	List<View> overlays()
	{
		// The overlay is a view added through the WindowManager, so the shadow's list of added
		// views shows whether it is up.
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	@Test
	public void unknownCallerGetsSearchOverlayEachCall()
	{
		ring(TelephonyManager.CALL_STATE_RINGING, "+1 (555) 123-4567");
		assertEquals(1, overlays().size());
		WebView web=(WebView) overlays().get(0).findViewById(R.id.webView);
		assertEquals("https://www.google.com/search?q=555-123-4567", shadowOf(web).getLastLoadedUrl());
		ring(TelephonyManager.CALL_STATE_IDLE, null);
		assertEquals(0, overlays().size());
		// A second ring after idle is expected to show an overlay again, so one listener serves
		// repeated calls.
		ring(TelephonyManager.CALL_STATE_RINGING, "5551112222");
		assertEquals(1, overlays().size());
		overlays().get(0).findViewById(R.id.closeBtn).performClick();
		assertEquals(0, overlays().size());
	}

	@Test
	public void savedContactGetsNoneAndNextUnknownDoes()
	{
		// 5559876543 and Ann's 555-987-6543 are expected to match as the same number, so no
		// overlay appears.
		ring(TelephonyManager.CALL_STATE_RINGING, "5559876543");
		assertEquals(0, overlays().size());
		ring(TelephonyManager.CALL_STATE_IDLE, null);
		ring(TelephonyManager.CALL_STATE_RINGING, "5551234567");
		assertEquals(1, overlays().size());
	}

	@Test
	public void stoppedAppGetsNone()
	{
		new SessionManager(app).setStopApp(true);
		ring(TelephonyManager.CALL_STATE_RINGING, "5551234567");
		assertEquals(0, overlays().size());
	}
}
