package com.talmevel.autocallsearch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import phone.PhoneProvider;

/**
 * Does the phone's part for the tests and RunApp: registers the provider stand-in, fills it from
 * CSV text, and waits for a screen's call list to load.
 */
public class PhoneData
{
	// callLog: a header of CallLog.Calls columns, then a row a call; contacts: name,number rows
	public static void load(ContentResolver resolver, String callLog, String contacts)
	{
		Robolectric.setupContentProvider(PhoneProvider.class, CallLog.AUTHORITY);
		Robolectric.setupContentProvider(PhoneProvider.class, ContactsContract.AUTHORITY);
		String[] lines=callLog.trim().split("\n");
		String[] columns=lines[0].trim().split(",");
		for(int i=1;i<lines.length;i++)
		{
			ContentValues values=new ContentValues();
			String[] fields=lines[i].trim().split(",");
			for(int c=0;c<columns.length;c++)
			{
				values.put(columns[c], fields[c]);
			}
			resolver.insert(CallLog.Calls.CONTENT_URI, values);
		}
		for(String line : contacts.trim().split("\n"))
		{
			String[] fields=line.trim().split(",");
			if(fields.length<2)
			{
				continue;
			}
			ContentValues values=new ContentValues();
			values.putNull(RawContacts.ACCOUNT_NAME);
			Uri raw=resolver.insert(RawContacts.CONTENT_URI, values);
			values=new ContentValues();
			values.put(Data.RAW_CONTACT_ID, Long.parseLong(raw.getLastPathSegment()));
			values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
			values.put(StructuredName.DISPLAY_NAME, fields[0]);
			resolver.insert(Data.CONTENT_URI, values);
			values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			values.put(Phone.NUMBER, fields[1]);
			resolver.insert(Data.CONTENT_URI, values);
		}
	}

	// the loader's progress dialog stays up until its rows are in the list
	public static ListView waitForList(Activity activity) throws InterruptedException
	{
		for(int i=0;i<500 && ShadowDialog.getLatestDialog().isShowing();i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return (ListView) activity.findViewById(R.id.history_call);
	}
}
