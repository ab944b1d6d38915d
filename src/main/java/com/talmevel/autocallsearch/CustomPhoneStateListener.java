/*
 * Watches call states and shows a half-screen overlay over other apps while the phone rings with a
 * number that matches no contact; the overlay holds a web search for that number.
 * onCallStateChanged stores the number in a static field. getContacts checks that number against
 * every contact phone and, when nothing matches, calls showView, which builds the overlay and
 * passes the formatted number to webSearch. An idle or off-hook state, or the close button,
 * removes the overlay through hideView. showView sets layout and _progressBar, which hideView and
 * the page client read later, and is_shown stops a second ring from stacking another overlay.
 */
package com.talmevel.autocallsearch;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.StandardExceptionParser;

@SuppressLint("SetJavaScriptEnabled") @TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CustomPhoneStateListener extends PhoneStateListener {
	Context context;
	private EasyTracker easyTracker;
	SessionManager sessionManager;
	public static String formated_number;
	LinearLayout layout;
	Intent incomingCallIntent;
	/**
	 * Overwritten on every state change, so getContacts always sees the number from the most
	 * recent callback.
	 */
	public static String incomingNumber;
	/**
	 * Reset to false at the start of each getContacts scan and set true on the first matching
	 * contact.
	 */
	boolean is_matched=false;
	ProgressBar _progressBar;
	/**
	 * Set true after an overlay is shown and false in hideView, so only one overlay exists between
	 * rings.
	 */
	boolean is_shown=false;
	public CustomPhoneStateListener(Context context) {

		this.context=context;
		easyTracker=EasyTracker.getInstance(context);
		sessionManager= new SessionManager(context);
		// NEW_TASK is required to start an activity from a non-activity context; SINGLE_TOP reuses
		// the activity if it is already on top instead of stacking a copy.
		incomingCallIntent=new Intent(context, IncomingCallActivity.class);
		incomingCallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		incomingCallIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	}
	@Override
	public void onCallStateChanged(int state, String incomingNumber)
	{
		super.onCallStateChanged(state, incomingNumber);
		CustomPhoneStateListener.incomingNumber=incomingNumber;
		switch (state) 
		{
		case TelephonyManager.CALL_STATE_IDLE:
			System.out.println("CALL_STATE_IDLE");
			try 
			{
				hideView();
			}
			catch (Exception e) 
			{
				Util.appendLog(getClass()+"->"+Util.getMethodName(1)+"->"+Util.getLineNumber()+"->"+e.getMessage());
				easyTracker.send(MapBuilder.createException(new StandardExceptionParser(context, null).getDescription(Thread.currentThread().getName(), e),false).build());
				e.printStackTrace();
			}
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			System.out.println("CALL_STATE_OFFHOOK");
			try
			{
				hideView();
			} 
			catch (Exception e) 
			{
				Util.appendLog(getClass()+"->"+Util.getMethodName(1)+"->"+Util.getLineNumber()+"->"+e.getMessage());
				e.printStackTrace();
				easyTracker.send(MapBuilder.createException(new StandardExceptionParser(context, null).getDescription(Thread.currentThread().getName(), e),false).build());
			}
			break;

		case TelephonyManager.CALL_STATE_RINGING:
			System.out.println("CALL_STATE_RINGING");
			// The whole contacts table is scanned here before any overlay appears; the case then
			// continues into default, which only breaks.
			getContacts();
		default:
			break;
		} 
	}


	/**
	 * Synchronized with hideView on this listener, so adding and removing the overlay cannot
	 * interleave.
	 */
	synchronized void showView(String number)
	{
		System.out.println("SHOW VIEW CALLED");
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// TYPE_SYSTEM_ALERT draws above other apps; NOT_FOCUSABLE leaves key input with the app
		// behind, and NOT_TOUCH_MODAL lets touches outside the overlay pass through to it.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams( WindowManager.LayoutParams.MATCH_PARENT, 
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT ,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		// Width is the full display and height is half of it, e.g. 1080x1920 gives a centered
		// 1080x960 overlay.
		height=metrics.heightPixels/2;
		
		//setting param height width for showing view
		params.height=height;
		params.width=width;

		params.format=PixelFormat.TRANSLUCENT;
		params.gravity=Gravity.CENTER;
		// A new wrapper replaces the field on each call, so hideView can only remove the most
		// recently shown overlay.
		layout=new LinearLayout(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.custom_view, null,false);

		// The empty wrapper is attached to the window first, and the inflated content is then
		// added inside it.
		wm.addView(layout, params);
		layout.addView(view);
		WebView mWebView= (WebView) view.findViewById(R.id.webView);
		Button buttonClose= (Button)view.findViewById(R.id.closeBtn);
		_progressBar=(ProgressBar)view.findViewById(R.id.progressBar1);
		buttonClose.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				hideView();
			}
		});
		webSearch(number, mWebView);
	}

	/**
	 * layout is not cleared after removal, so a repeated call (idle after the close button, for
	 * instance) removes a detached view and ends in the IllegalArgumentException handler.
	 */
	private synchronized void hideView()
	{
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if(layout!=null)
		{
			// Cleared before removal, so the next ring can show a new overlay even if removeView
			// throws.
			is_shown=false;
			try{
				wm.removeView(layout);
			}
			catch (IllegalArgumentException e) 
			{
				System.out.println("IllegalArgumentException in detach window");
				easyTracker.send(MapBuilder.createException(new StandardExceptionParser(context, null).getDescription(Thread.currentThread().getName(), e),false).build());
			}
		}
	}

	private void webSearch(String number,final WebView mWebView) 
	{
		try
		{
			// A null number shows a toast and loads no page.
			if(number!=null)
			{
				mWebView.setWebViewClient(new AppWebViewClients(number));
				mWebView.getSettings().setJavaScriptEnabled(true);
				mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_INSET);
				// The number from getContacts holds only digits and hyphens, e.g. 555-123-4567.
				mWebView.loadUrl("https://www.google.com/search?q="+number);
			}
			else
			{
				Toast.makeText(context, "unable to search number", Toast.LENGTH_LONG).show();
			}
		}
		catch (Exception e) {
			Util.appendLog(getClass()+"->"+Util.getMethodName(1)+"->"+Util.getLineNumber()+"->"+e.getMessage());
			easyTracker.send(MapBuilder.createException(new StandardExceptionParser(context, null).getDescription(Thread.currentThread().getName(), e),false).build());
			e.printStackTrace();
		}
	}
	/**
	 * Limits the contacts query to these three columns.
	 */
	private static final String[] PROJECTION = 
		{
		Phone.CONTACT_ID,
		Phone.DISPLAY_NAME,
		Phone.NUMBER
		};
	//getting all contacts
	public  void getContacts() 
	{
		ContentResolver cr = context.getContentResolver(); 
		is_matched=false;

		// With no selection, every phone row on the device is returned and compared.
		Cursor cursor = cr.query(Phone.CONTENT_URI, 
				PROJECTION,
				null, 
				null,
				null);
		if (cursor != null)
		{
			try 
			{
				final int nameIdx = cursor.getColumnIndex(Phone.DISPLAY_NAME);
				final int numberIdx = cursor.getColumnIndex(Phone.NUMBER);
				String name;
				String number;
				while (cursor.moveToNext())
				{
					name = cursor.getString(nameIdx);
					number = cursor.getString(numberIdx);
					// PhoneNumberUtils.compare ignores formatting differences such as separators;
					// the first match ends the loop.
					boolean isNumberEqual = PhoneNumberUtils.compare(number, incomingNumber);
					if(isNumberEqual)
					{
						System.out.println("Incoming  matches Number");
						is_matched=true;
						break;
					}
				}
				if(!is_matched)
				{
					// keep the last ten digits, formatted as xxx-xxx-xxxx
					String phone_no = incomingNumber.replaceAll("[\\D]","");
					// Example: "+1 (555) 123-4567" strips to "15551234567" (11 digits); the slices
					// [1,4), [4,7) and [7,11) give "555-123-4567". A number with fewer than ten
					// digits makes substring throw, and the catch below then skips the overlay.
					String finalString=phone_no.substring(phone_no.length() - 10, phone_no.length() - 7)+"-"+phone_no.substring(phone_no.length() - 7, phone_no.length() - 4)+"-"+phone_no.substring(phone_no.length() - 4, phone_no.length());
					// The overlay appears only when the user has not stopped the app through the
					// SessionManager flag and no overlay is already up.
					if(!sessionManager.isAppStopped())
					{
						if(!is_shown)
						{
							showView(finalString);
							is_shown=true;
						}
					}
				}
			}
			catch (Exception e) 
			{
				// Catches short or null numbers and overlay failures alike, and reports them to
				// analytics.
				e.printStackTrace(); 
				easyTracker.send(MapBuilder.createException(new StandardExceptionParser(context, null).getDescription(Thread.currentThread().getName(), e),false).build());
			}
			finally 
			{
				// Runs on every path, so the cursor is closed whether the scan matched, failed or
				// fell through.
				cursor.close();
			}
		}
	}
	
	/**
	 * Declared as an inner class so onPageFinished can reach the listener's _progressBar, which
	 * showView set.
	 */
	public class AppWebViewClients extends WebViewClient
	{
		String num;
		public AppWebViewClients(String num)
		{
			this.num=num;
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Returning false keeps link navigation inside this WebView rather than handing the
			// link to another app.
			return false;
		}
		@Override
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			// Runs for every page that finishes, including links followed; the first such call
			// hides the spinner.
			_progressBar.setVisibility(View.GONE);
		}
	}


}
