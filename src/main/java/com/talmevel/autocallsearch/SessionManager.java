/*
 * Wraps a private SharedPreferences file named "ATS" that holds two boolean flags: whether the
 * user stopped the app and whether a notification was posted. Both are false until written. Each
 * setter commits at once, so a SessionManager created elsewhere, such as in the call listener,
 * reads the new value on its next get.
 */
package com.talmevel.autocallsearch;

import android.content.Context;
import android.content.SharedPreferences;

public  class SessionManager 
{
	private static final String PREF_NAME="ATS";

	public static final String IS_APP_STOP = "stop_app";
	public static final String IS_NOTIFIED = "notified";
	
    Context _context;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    
    // Session data mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;


	
    public SessionManager(Context context)
	{
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
		
	}
	
    
    
    public void setStopApp(boolean status)
    {
    	// commit writes synchronously before returning, so the overlay check in the call listener
    	// sees the change immediately.
    	editor.putBoolean(IS_APP_STOP, status).commit();
    }
    
    public boolean isAppStopped()
    {
    	return pref.getBoolean(IS_APP_STOP, false);
    }
    
    public void setNotify(boolean notifiy)
    {
    	editor.putBoolean(IS_NOTIFIED, notifiy).commit();
    }
   
    public boolean isNotified()
    {
    	return pref.getBoolean(IS_NOTIFIED, false);
    }
    
}
