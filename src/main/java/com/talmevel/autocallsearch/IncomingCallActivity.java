/*
 * A full-screen activity with no title bar that shows the custom_view layout. On creation it
 * starts analytics tracking and cancels the app notification. It then writes the stop flag as true
 * and then false, which leaves it false so the caller overlay can appear again, and finally asks
 * Util to set the notification status.
 */
package com.talmevel.autocallsearch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

@SuppressLint("NewApi")
public class IncomingCallActivity extends Activity
{

	RelativeLayout layout;
	RelativeLayout.LayoutParams param;
	Button buttonClose; 
	public static IncomingCallActivity con=null;
	WebView mWebView ;
	TextView searchTxt;
	ProgressBar _progressBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// requestWindowFeature must be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_view);
		EasyTracker.getInstance(this).activityStart(this);
		SessionManager sessionManager= new SessionManager(IncomingCallActivity.this);
		Util.cancelNotification(IncomingCallActivity.this, sessionManager);
		sessionManager.setStopApp(true);
		sessionManager.setStopApp(false);
		Util.setAppNotificationStatus(IncomingCallActivity.this, sessionManager);
	}

}
