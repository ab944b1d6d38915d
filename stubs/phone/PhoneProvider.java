/*
 * Stand-in for the phone's call log ("call_log") and contacts ("com.android.contacts")
 * providers, which Robolectric lacks. One instance serves one authority and keeps its rows in
 * memory: inserts go to the table that the URI's first segment names (calls, raw_contacts, data),
 * calls are listed in the order asked, and contacts' phone numbers through data (Phone.CONTENT_URI) and
 * PhoneLookup.CONTENT_FILTER_URI, matched as PhoneNumberUtils compares them.
 * Register it with Robolectric.setupContentProvider(PhoneProvider.class, authority).
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PhoneProvider extends ContentProvider
{
	private final Map<String, List<ContentValues>> tables=new HashMap<String, List<ContentValues>>();

	@Override
	public boolean onCreate()
	{
		return true;
	}

	private List<ContentValues> table(String name)
	{
		if(!tables.containsKey(name))
		{
			tables.put(name, new ArrayList<ContentValues>());
		}
		return tables.get(name);
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values)
	{
		List<ContentValues> rows=table(uri.getPathSegments().get(0));
		ContentValues row=new ContentValues(values);
		row.put("_id", rows.size()+1);
		rows.add(row);
		return ContentUris.withAppendedId(uri, rows.size());
	}

	/**
	 * Selection and selectionArgs are ignored in this stub, so every call or phone row of the kind
	 * comes back, whereas the real call log and contacts providers filter by them.
	 */
	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		String path=uri.getPathSegments().get(0);
		List<ContentValues> rows;
		if(path.equals("calls"))
		{
			rows=new ArrayList<ContentValues>(table("calls"));
		}
		else if(path.equals("phone_lookup"))
		{
			rows=new ArrayList<ContentValues>();
			for(ContentValues phone : phones())
			{
				if(PhoneNumberUtils.compare(phone.getAsString(Phone.NUMBER), uri.getLastPathSegment()))
				{
					rows.add(phone);
				}
			}
		}
		else if(path.equals("data"))
		{
			rows=phones();
		}
		else
		{
			return null;
		}
		if(sortOrder!=null)
		{
			sort(rows, sortOrder.trim().split("\\s+"));
		}
		if(projection==null)
		{
			Set<String> columns=new LinkedHashSet<String>();
			for(ContentValues row : rows)
			{
				columns.addAll(row.keySet());
			}
			projection=columns.toArray(new String[0]);
		}
		MatrixCursor cursor=new MatrixCursor(projection);
		for(ContentValues row : rows)
		{
			Object[] values=new Object[projection.length];
			for(int i=0;i<projection.length;i++)
			{
				values[i]=row.get(projection[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	// phone data rows with their contact's id and display name
	private List<ContentValues> phones()
	{
		List<ContentValues> phones=new ArrayList<ContentValues>();
		for(ContentValues row : table("data"))
		{
			if(Phone.CONTENT_ITEM_TYPE.equals(row.getAsString(Data.MIMETYPE)))
			{
				ContentValues phone=new ContentValues(row);
				phone.put(Phone.CONTACT_ID, row.getAsLong(Data.RAW_CONTACT_ID));
				phone.put(Phone.DISPLAY_NAME, name(row.getAsLong(Data.RAW_CONTACT_ID)));
				phones.add(phone);
			}
		}
		return phones;
	}

	private String name(Long rawContactId)
	{
		for(ContentValues row : table("data"))
		{
			if(StructuredName.CONTENT_ITEM_TYPE.equals(row.getAsString(Data.MIMETYPE)) && rawContactId.equals(row.getAsLong(Data.RAW_CONTACT_ID)))
			{
				return row.getAsString(StructuredName.DISPLAY_NAME);
			}
		}
		return null;
	}

	// "column [ASC|DESC]", numbers compared as numbers
	private void sort(List<ContentValues> rows, final String[] order)
	{
		Collections.sort(rows, new Comparator<ContentValues>()
		{
			@Override
			public int compare(ContentValues a, ContentValues b)
			{
				String x=a.getAsString(order[0]);
				String y=b.getAsString(order[0]);
				int result;
				try
				{
					result=Long.compare(Long.parseLong(x), Long.parseLong(y));
				}
				catch (NumberFormatException e)
				{
					result=String.valueOf(x).compareTo(String.valueOf(y));
				}
				return order.length>1 && order[1].equalsIgnoreCase("DESC") ? -result : result;
			}
		});
	}

	/**
	 * Gives null for every URI, whereas the real providers return the content's MIME type.
	 */
	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	/**
	 * Deletes nothing and returns 0, whereas the real providers remove the matching rows.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	/**
	 * Changes nothing and returns 0, whereas the real providers update the matching rows.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}
}
