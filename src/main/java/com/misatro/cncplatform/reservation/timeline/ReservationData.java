/*
 * Immutable holder for one timeline reservation. The constructor takes all eight values as strings
 * in a fixed order, and each getter returns one of them unchanged, with no parsing or checks.
 */
package com.misatro.cncplatform.reservation.timeline;

/**
 * A data class of a reservation in the timeline
 */
public class ReservationData {
	private String mUserId 		= null;
	private String mUserName 	= null;
	private String mTitle 		= null;
	private String mStartTime 	= null;
	private String mEndTime 	= null;
	private String mReserve 	= null;
	private String mPersonCount = null;
	private String mSubject 	= null;
	
	/**
	 * The arguments are positional and all Strings, so swapping two of them, for example start and
	 * end time, still compiles. The detail dialog reads the title as a purpose code.
	 */
	public ReservationData(String mUserId, String mUserName, String mTitle,
			String mStartTime, String mEndTime, String mReserve, String mPersonCount, String mSubject) {
		this.mUserId = mUserId;
		this.mUserName = mUserName;
		this.mTitle = mTitle;
		this.mStartTime = mStartTime;
		this.mEndTime = mEndTime;
		this.mReserve = mReserve;
		this.mPersonCount = mPersonCount;
		this.mSubject = mSubject;
	}

	public String getUserId() {
		return mUserId;
	}
	public String getUserName() {
		return mUserName;
	}
	public String getTitle() {
		return mTitle;
	}
	public String getStartTime() {
		return mStartTime;
	}
	public String getEndTime() {
		return mEndTime;
	}
	public String getReserve() {
		return mReserve;
	}
	public String getPersonCount(){
		return mPersonCount;
	}
	public String getSubject(){
		return mSubject;
	}
}
