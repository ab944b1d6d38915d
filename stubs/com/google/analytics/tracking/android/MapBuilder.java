/*
 * Stand-in for Google Analytics v3's MapBuilder: builds the fields of an exception hit.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder
{
	private final Map<String, String> fields=new HashMap<String, String>();

	public static MapBuilder createException(String description, Boolean fatal)
	{
		MapBuilder builder=new MapBuilder();
		builder.fields.put("hitType", "exception");
		builder.fields.put("exDescription", description);
		builder.fields.put("exFatal", String.valueOf(fatal));
		return builder;
	}

	public Map<String, String> build()
	{
		return new HashMap<String, String>(fields);
	}
}
