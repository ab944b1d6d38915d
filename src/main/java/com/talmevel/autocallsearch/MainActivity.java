package com.talmevel.autocallsearch;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talmevel.autocallsearch.adapter.CallLogAdapter;
import com.talmevel.autocallsearch.loader.CallLogLoader;
import com.talmevel.autocallsearch.model.CallDetails;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class MainActivity extends ActionBarActivity
{
	CallLogAdapter adapter;
	ListView history_call;
	private EasyTracker easytracker;
	SessionManager sessionManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		sessionManager=new SessionManager(MainActivity.this);
		history_call=(ListView) findViewById(R.id.history_call);
		easytracker=EasyTracker.getInstance(this);
		Util.cancelNotification(MainActivity.this, sessionManager);
		// Writing true and then false leaves the flag false, so opening this screen always turns
		// the search back on.
		sessionManager.setStopApp(true);
		sessionManager.setStopApp(false);
		Util.setAppNotificationStatus(MainActivity.this, sessionManager);
		EasyTracker.getInstance(this).activityStart(this);
		setHistoryAdapter();
	}
	//history adapter is being set
	public void setHistoryAdapter()
	{
		adapter=new CallLogAdapter(MainActivity.this,easytracker);
		history_call.setAdapter(adapter);
		// The adapter is attached before the loader starts, and the loader fills that same
		// adapter.
		new CallLogLoader(MainActivity.this,adapter,easytracker).execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.main, menu);
		// Stop shows only while the search is running and Start only while it is stopped; the flag
		// defaults to false, so a first run shows Stop.
		if(!sessionManager.isAppStopped())
		{
			menu.findItem(R.id.action_Stop).setVisible(true);
			menu.findItem(R.id.action_Start).setVisible(false);
		}
		else
		{
			menu.findItem(R.id.action_Stop).setVisible(false);
			menu.findItem(R.id.action_Start).setVisible(true);
		}
		return true;
	}
	@SuppressLint("NewApi") @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		   int id = item.getItemId();
	        switch(id)
	        {
	            case R.id.action_Stop:
	            	// The flag is written before finish, so CustomPhoneStateListener skips the
	            	// overlay on later calls.
	            	sessionManager.setStopApp(true);
	        		Util.cancelNotification(this, sessionManager);
	        		EasyTracker.getInstance(this).activityStop(this);
                    // Rebuilds the menu so that onCreateOptionsMenu swaps Stop for Start.
                    invalidateOptionsMenu();
	        		finish();
	                return true;
	            case R.id.action_Start:
	            	sessionManager.setStopApp(false);
	        		Util.setAppNotificationStatus(this, sessionManager);
	        		invalidateOptionsMenu();
	                return true;
	            case R.id.action_copyrights:
	            	showInfoAlert(1);
	                break;
	            case R.id.action_about:
	            	showInfoAlert(2);
	                break;
	        }
	        return super.onOptionsItemSelected(item);
	}
	//getting call details
	List<CallDetails> callogs;
	/**
	 * Reads each call-log row, turns its date from epoch milliseconds into a Date and prints the
	 * number; callogs is created empty and nothing is added to it.
	 */
	private void getCallDetails() 
	{
		callogs=new ArrayList<CallDetails>();
		// A null projection returns every column of each call-log row.
		Cursor managedCursor = managedQuery( CallLog.Calls.CONTENT_URI,null, null,null, null);
		int number = managedCursor.getColumnIndex( CallLog.Calls.NUMBER );
		int type = managedCursor.getColumnIndex( CallLog.Calls.TYPE );
		int date = managedCursor.getColumnIndex( CallLog.Calls.DATE);
		int duration = managedCursor.getColumnIndex( CallLog.Calls.DURATION);
		while ( managedCursor.moveToNext() ) 
		{
			String phNumber = managedCursor.getString( number );
			String callType = managedCursor.getString( type );
			String callDate = managedCursor.getString( date );
			Date callDayTime = new Date(Long.valueOf(callDate));
			String callDuration = managedCursor.getString( duration );
			System.out.println("PH NO="+phNumber);
		}
		managedCursor.close();
	}

	
	public void showInfoAlert(int value)
	{
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.info_window);
		Window window = dialog.getWindow();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		
		WindowManager.LayoutParams wlp = window.getAttributes();
		// The dialog spans the full width, takes the height of its content and sits centered.
		wlp.width = WindowManager.LayoutParams.FILL_PARENT;
		wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wlp.gravity=Gravity.CENTER;
		window.setAttributes(wlp);
		dialog.show();
		TextView version= (TextView) dialog.findViewById(R.id.app_version);
		TextView textinfo= (TextView) dialog.findViewById(R.id.textinfo);
		Button Ok=(Button) dialog.findViewById(R.id.okBtn);
		version.setText("App Version : "+getVersionApp());
		if(value==1)
		{
			textinfo.setText(getResources().getString(R.string.copy_rights));
		}
		else
		{
			textinfo.setText(getResources().getString(R.string.about_app));
		}
		
		Ok.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				dialog.dismiss();
			}
		});
		
	}
	
	//getting the app version
	private String getVersionApp()
	{
		PackageManager packageManager = this.getPackageManager();
		String packageName = this.getPackageName();
		// This is the value returned when the package lookup throws NameNotFoundException.
		String myVersionName = "not available"; // initialize String
		int version_code;
		try 
		{
			myVersionName = packageManager.getPackageInfo(packageName, 0).versionName;
			// The version code is only logged; the method returns only the name.
			version_code = packageManager.getPackageInfo(packageName, 0).versionCode;
			System.out.println("CODE="+version_code+" Version name="+myVersionName);
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return myVersionName;
	}
	
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Ends the analytics session that onCreate started.
		EasyTracker.getInstance(this).activityStop(this);
	}
}
