package com.talmevel.autocallsearch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneStateReciever extends BroadcastReceiver 
{
	// One listener lives across calls, so later broadcasts add no second overlay.
	static CustomPhoneStateListener listener;

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if(listener==null)
		{
			listener=new CustomPhoneStateListener(context.getApplicationContext());
			// listen calls the listener at once with the current state, so this ring is not missed.
			TelephonyManager telephony=(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			telephony.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

}
