/*
 * Starts IncomingCallActivity on any broadcast delivered to this receiver; FLAG_ACTIVITY_NEW_TASK
 * is added because a receiver's context has no activity task to launch into.
 */
package com.talmevel.autocallsearch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReciever extends BroadcastReceiver 
{

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Intent myIntent = new Intent(context, IncomingCallActivity.class);  
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(myIntent);
	}

}
