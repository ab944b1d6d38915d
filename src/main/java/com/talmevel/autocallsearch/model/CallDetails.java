/*
 * Holds one call-log row as display strings: number, raw type code, formatted date, duration, and
 * SIM slot "1", "2" or empty.
 */
package com.talmevel.autocallsearch.model;

public class CallDetails {
	
	public final String callType;
	public final String callDate;
	public final String callDuration;
	public final String phNumber;
	public final  String sim_no;

	public CallDetails(String phNumber, String callType, String callDate,
			String callDuration, String sim_no) {
		
		this.phNumber=phNumber;
		this.callType=callType;
		this.callDate=callDate;
		this.callDuration=callDuration;
		this.sim_no=sim_no;
	}


}
