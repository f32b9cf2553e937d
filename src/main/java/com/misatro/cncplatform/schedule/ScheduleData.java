/*
 * Holds one schedule entry as sixteen strings, all set once through the constructor and exposed
 * only by getters, so an instance does not change after creation. ScheduleAdapter reads the day
 * fields as yyyyMMdd text, the time fields as HHmmss text, and the calendar division as "1" or
 * "2".
 */
package com.misatro.cncplatform.schedule;

public class ScheduleData {
	
	private String mCalendarSeq 	= null;
	private String mTitle 			= null;
	private String mStartDay 		= null;
	private String mStartTime 		= null;
	private String mEndDay 			= null;
	private String mEndTime 		= null;
	private String mMasterMember 	= null;
	private String mMemo 			= null;
	private String mLocation 		= null; // 회의시설 
	private String mLPurpose 		= null; // 큰용도
	private String mSPurpose 		= null; // 작은용도
	private String mClient 			= null;	// 고객
	private String mJoinMember 		= null; // 참석자
	private String mAttachGrNo 		= null;
	private String mFileUrl 		= null;
	private String mCalendarDiv 		= null; //1=활동완료 2=활동미완료
	
	/** GETTER 함수들 */
	public String getCalendarSeq() {
		return mCalendarSeq;
	}

	public String getTitle() {
		return mTitle;
	}

	/**
	 * ScheduleAdapter compares this verbatim with today's yyyyMMdd to decide whether the complete
	 * button appears.
	 */
	public String getStartDay() {
		return mStartDay;
	}

	public String getStartTime() {
		return mStartTime;
	}

	public String getEndDay() {
		return mEndDay;
	}

	public String getEndTime() {
		return mEndTime;
	}

	public String getMasterMember() {
		return mMasterMember;
	}

	public String getMemo() {
		return mMemo;
	}

	public String getLocation() {
		return mLocation;
	}

	public String getLPurpose() {
		return mLPurpose;
	}

	public String getSPurpose() {
		return mSPurpose;
	}

	public String getScheduleClient() {
		return mClient;
	}

	public String getJoinMember() {
		return mJoinMember;
	}

	public String getAttachGrNo() {
		return mAttachGrNo;
	}

	public String getFileUrl() {
		return mFileUrl;
	}
	
	public String getCalendarDiv() {
		return mCalendarDiv;
	}
	/**
	 * Takes sixteen positional String parameters in field order. Because every type is String,
	 * swapping two arguments still compiles and silently stores values in the wrong fields.
	 */
	public ScheduleData(String mCalendarSeq, String mTitle, String mStartDay,
			String mStartTime, String mEndDay, String mEndTime,
			String mMasterMember, String mMemo, String mLocation,
			String mLPurpose, String mSPurpose, String mClient,
			String mJoinMember, String mAttachGrNo, String mFileUrl,String mCalendarDiv) {
		this.mCalendarSeq = mCalendarSeq;
		this.mTitle = mTitle;
		this.mStartDay = mStartDay;
		this.mStartTime = mStartTime;
		this.mEndDay = mEndDay;
		this.mEndTime = mEndTime;
		this.mMasterMember = mMasterMember;
		this.mMemo = mMemo;
		this.mLocation = mLocation;
		this.mLPurpose = mLPurpose;
		this.mSPurpose = mSPurpose;
		this.mClient = mClient;
		this.mJoinMember = mJoinMember;
		this.mAttachGrNo = mAttachGrNo;
		this.mFileUrl = mFileUrl;
		this.mCalendarDiv = mCalendarDiv;
	}

	@Override
	public String toString() {
		// Lists only nine fields, leaving out location, both purposes, client, attachment group,
		// file URL and calendar division.
		return "ScheduleData [mCalendarSeq=" + mCalendarSeq + ", mTitle="
				+ mTitle + ", mStartDay=" + mStartDay + ", mStartTime="
				+ mStartTime + ", mEndDay=" + mEndDay + ", mEndTime=" + mEndTime
				+ ", mMasterMember=" + mMasterMember + ", mMemo=" + mMemo
				+ ", mJoinMember=" + mJoinMember + "]";
	}
	
}
