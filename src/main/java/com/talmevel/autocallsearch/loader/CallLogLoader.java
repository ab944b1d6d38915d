/*
 * Loads the device call log on a background thread, keeps only numbers that match no saved
 * contact, and hands them to a list adapter. onPreExecute shows a non-cancelable progress dialog
 * on the UI thread. doInBackground calls getCallDetails, which queries the call log newest first,
 * formats each date, works out a SIM slot and calls contactExists for each row. onPostExecute
 * dismisses the dialog and adds the rows to the adapter only when success was set. Errors are
 * logged or sent through the tracker given to the constructor rather than thrown.
 */
package com.talmevel.autocallsearch.loader;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.util.Log;

import com.talmevel.autocallsearch.Util;
import com.talmevel.autocallsearch.adapter.CallLogAdapter;
import com.talmevel.autocallsearch.model.CallDetails;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.StandardExceptionParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CallLogLoader extends AsyncTask<Void, Void, List<CallDetails>> {

	/**
	 * Receives the filtered rows on the UI thread; rows are only added, so items already in it
	 * stay.
	 */
	private final CallLogAdapter mAdapter;
	private final Context _context;
	ProgressDialog pdialog;
	/**
	 * Set in doInBackground and read in onPostExecute; it is true only when at least one row came
	 * back, so an empty result leaves the adapter untouched.
	 */
	boolean success;
	EasyTracker easyTracker;

	public CallLogLoader(Context context, CallLogAdapter adapter,
			EasyTracker easyTracker) {
		_context = context;
		mAdapter = adapter;
		this.easyTracker = easyTracker;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Built here because onPreExecute runs on the UI thread before the background work starts.
		pdialog = new ProgressDialog(_context);
		pdialog.setMessage("Loading...");
		pdialog.setCancelable(false);
		pdialog.show();
	}

	@Override
	protected List<CallDetails> doInBackground(Void... params) {
		List<CallDetails> callLogs = new ArrayList<CallDetails>();
		try {
			// getCallDetails catches its own errors and returns whatever rows it gathered, so an
			// empty list is the usual sign of failure.
			callLogs = getCallDetails();
			if (!callLogs.isEmpty())
				success = true;
			else
				success = false;
		} catch (Exception e) {
			e.printStackTrace();
			easyTracker.send(MapBuilder
					.createException(
							new StandardExceptionParser(_context, null)
									.getDescription(Thread.currentThread()
											.getName(), e), false).build());
		}
		return callLogs;
	}

	@Override
	protected void onPostExecute(List<CallDetails> callLogs) {
		super.onPostExecute(callLogs);
		// Dismissed before the adapter update, so the dialog closes even when adding rows throws.
		pdialog.dismiss();
		try {
			if (success) {
				for (CallDetails p : callLogs) {
					mAdapter.add(p);
				}
				// A single notify after all the adds makes the list redraw once.
				mAdapter.notifyDataSetChanged();
			}

		} catch (Exception e) {
			Util.appendLog("POST ERROR  at line no " + Util.getLineNumber());

			easyTracker.send(MapBuilder
					.createException(
							new StandardExceptionParser(_context, null)
									.getDescription(Thread.currentThread()
											.getName(), e), false).build());
		}
	}

	private List<CallDetails> getCallDetails() {
		List<CallDetails> callogs = new ArrayList<CallDetails>();
		try {
			// Sorting by DATE descending means rows arrive newest first, and the adapter keeps
			// that order.
			Cursor managedCursor = _context.getContentResolver().query(
					CallLog.Calls.CONTENT_URI, null, null, null,
					CallLog.Calls.DATE + " DESC");
			int number = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);

			int type = managedCursor.getColumnIndex(CallLog.Calls.TYPE);

			int date = managedCursor.getColumnIndex(CallLog.Calls.DATE);

			int duration = managedCursor.getColumnIndex(CallLog.Calls.DURATION);

			// Set to -1 when this device's call log has no SIM column.
			int idSimId = getSimIdColumn(managedCursor);

			System.out.println("ID SIM=" + idSimId);

			while (managedCursor.moveToNext()) {
				String phNumber = managedCursor.getString(number);
				String callType = managedCursor.getString(type);
				String callDate = managedCursor.getString(date);
				// The stored DATE is milliseconds since the epoch, shown as day-month-year
				// hours:minutes in the default locale and time zone; a non-numeric value throws
				// and ends the loop through the catch below.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"dd-MMM-yyyy HH:mm");
				String dateString = formatter.format(new Date(Long
						.parseLong(callDate)));
				String callDuration = managedCursor.getString(duration);
				// Each row's own SIM value 0 gives slot "1", any other value "2"; with no SIM
				// column the slot stays empty.
				String sim_slot = "";
				if (idSimId >= 0) {
					String simId = managedCursor.getString(idSimId);
					System.out.println("CALL ID SIM =" + simId);
					if ("0".equals(simId)) {
						sim_slot = "1";
					} else {
						sim_slot = "2";
					}
				}
				// Each row costs one contacts query, and only numbers with no matching contact are
				// kept.
				if (!contactExists(phNumber))
					callogs.add(new CallDetails(phNumber, callType, dateString,
							callDuration, sim_slot));

			}
			managedCursor.close();
		} catch (Exception e) {
			Util.appendLog("getCallDetails ERROR at line no "
					+ Util.getLineNumber());
			easyTracker.send(MapBuilder
					.createException(
							new StandardExceptionParser(_context, null)
									.getDescription(Thread.currentThread()
											.getName(), e), false).build());
		}

		// Rows added before an exception are still returned.
		return callogs;
	}

	public boolean contactExists(String number) {
		// The number is URI-encoded so characters such as + or # stay part of the lookup path; the
		// method returns true when the lookup yields at least one row.
		Uri lookupUri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(number));
		String[] mPhoneNumberProjection = {
				ContactsContract.PhoneLookup._ID,
				ContactsContract.PhoneLookup.NUMBER,
				ContactsContract.PhoneLookup.DISPLAY_NAME };
		Cursor cur = _context.getContentResolver().query(lookupUri,
				mPhoneNumberProjection, null, null, null);
		try {
			if (cur.moveToFirst()) {
				return true;
			}
		} finally {
			if (cur != null)
				cur.close();
		}
		return false;
	}

	/**
	 * Returns the index of the first SIM id column found in the call log
	 * cursor, or -1 if there is none.
	 */
	public static int getSimIdColumn(Cursor c) {
		// Names are tried in this order and the first present wins, so a cursor having both sim_id
		// and sub_id uses sim_id.
		for (String columnName : new String[] { "sim_id", "simid", "sub_id" }) {
			int id = c.getColumnIndex(columnName);
			System.out.println("ID=" + id);
			if (id >= 0) {
				Log.d("sim", "sim_id column found: " + columnName);
				return id;
			}
		}
		Log.d("Sim", "no sim_id column found");
		return -1; // no column has been found
	}

}
