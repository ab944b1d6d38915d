/*
 * Checks that the call history screen lists only calls from numbers in no contact, newest first,
 * and that each row shows its sim_id plus one as the SIM slot.
 */
package com.talmevel.autocallsearch;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallHistoryTest
{
	/**
	 * Builds a fresh row view for the position and reads the text of one of its TextViews.
	 */
	String text(ListView list, int position, int id)
	{
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void listsUnknownCallsWithEachRowsSimSlot() throws Exception
	{
		// There are three incoming calls, and Ann's 555-000-1111 matches 5550001111, so two rows
		// remain: 5559876543 comes first as the later call and shows sim_id 0 as "1", then
		// 5551234567 shows sim_id 1 as "2".
		PhoneData.load(RuntimeEnvironment.getApplication().getContentResolver(),
			"number,type,date,duration,sim_id\n5551234567,1,1700000000000,5,1\n5559876543,1,1700000100000,5,0\n5550001111,1,1700000200000,5,0\n",
			"Ann,555-000-1111\n");
		CallHistory activity=Robolectric.setupActivity(CallHistory.class);
		ListView list=PhoneData.waitForList(activity);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("555-987-6543", text(list, 0, R.id.call_number));
		assertEquals("1", text(list, 0, R.id.sim_info));
		assertEquals("555-123-4567", text(list, 1, R.id.call_number));
		assertEquals("2", text(list, 1, R.id.sim_info));
	}
}
