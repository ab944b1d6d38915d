package com.talmevel.autocallsearch;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: does the phone's part (its call log and contacts from stubs/call_log.csv and
 * stubs/contacts.csv), opens the home screen and prints its rows as they show.
 * Run with: mvn -B -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp
{
	@Test
	public void run() throws Exception
	{
		PhoneData.load(RuntimeEnvironment.getApplication().getContentResolver(),
			new String(Files.readAllBytes(Paths.get("stubs/call_log.csv"))),
			new String(Files.readAllBytes(Paths.get("stubs/contacts.csv"))));
		MainActivity activity=Robolectric.setupActivity(MainActivity.class);
		ListView list=PhoneData.waitForList(activity);
		System.out.println("== "+activity.getTitle()+": calls from numbers in no contact ==");
		for(int i=0;i<list.getAdapter().getCount();i++)
		{
			View row=list.getAdapter().getView(i, null, list);
			ImageView type=(ImageView) row.findViewById(R.id.indicater_img);
			System.out.printf("%-14s %-18s %-9s SIM %s%n",
				((TextView) row.findViewById(R.id.call_number)).getText(),
				((TextView) row.findViewById(R.id.call_date)).getText(),
				activity.getResources().getResourceEntryName(shadowOf(type.getDrawable()).getCreatedFromResId()),
				((TextView) row.findViewById(R.id.sim_info)).getText());
		}
	}
}
