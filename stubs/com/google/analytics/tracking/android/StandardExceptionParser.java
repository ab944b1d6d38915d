/*
 * Stand-in for Google Analytics v3's StandardExceptionParser: describes an exception by its
 * root cause, where it was thrown and the thread.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser
{
	public StandardExceptionParser(Context context, Collection<String> packages)
	{
	}

	public String getDescription(String threadName, Throwable t)
	{
		Throwable cause=t;
		while(cause.getCause()!=null)
		{
			cause=cause.getCause();
		}
		String where="";
		if(cause.getStackTrace().length>0)
		{
			StackTraceElement e=cause.getStackTrace()[0];
			where=" (@"+e.getClassName()+":"+e.getMethodName()+":"+e.getLineNumber()+")";
		}
		return cause.getClass().getSimpleName()+where+" {"+threadName+"}";
	}
}
