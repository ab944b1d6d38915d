/*
 * Shows the call history list. onCreate inflates the layout, finds the list and gets the analytics
 * tracker. setHistoryAdapter then attaches a new CallLogAdapter and starts a CallLogLoader that is
 * given the same adapter and tracker.
 */
package com.talmevel.autocallsearch;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.talmevel.autocallsearch.adapter.CallLogAdapter;
import com.talmevel.autocallsearch.loader.CallLogLoader;
import com.google.analytics.tracking.android.EasyTracker;

public class CallHistory extends Activity{

	CallLogAdapter adapter;
	ListView history_call;
	private EasyTracker easytracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_layout);

		history_call=(ListView) findViewById(R.id.history_call);
		easytracker=EasyTracker.getInstance(this);
		setHistoryAdapter();
	}
	//history adapter is being set
	public void setHistoryAdapter()
	{
		adapter=new CallLogAdapter(CallHistory.this,easytracker);
		history_call.setAdapter(adapter);
		// The adapter is set on the list before the loader starts, so the loader fills the adapter
		// that is on screen; calling this method again replaces the adapter and starts another
		// loader.
		new CallLogLoader(CallHistory.this,adapter,easytracker).execute();

	}

}
