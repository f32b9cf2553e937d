/*
 * Holds eleven values for one room entry, set through the constructor and read by plain getters.
 * Only the check flag can change later, via setRoomCheck. setCloseDelete blanks all four
 * close-window strings to empty strings rather than null.
 */
package com.misatro.cncplatform.reservation;

public class ReservationRoomData {
	private boolean mRoomState = false;
    private boolean mRoomCheck = false;
	private String mRoomName = null;
	private String mRoomLoc = null;
	private String mRoomSeq = null;
	private String mMember = null;
	private String mCloseYn = null;
	private String mCloseStartTime = null;
    private String mCloseEndTime = null;
    private String mCloseStartDay = null;
    private String mCloseEndDay = null;
	
	/**
	 * The parameter order is closeStartDay, closeEndDay, closeStartTime, closeEndTime, which
	 * differs from the field declaration order, so callers must pass the days before the times.
	 */
	public ReservationRoomData(boolean state, boolean check, String room, String loc, String seq, String member, String closeYn,
	        String closeStartDay, String closeEndDay, String closeStartTime, String closeEndTime) {
		mRoomState = state;
		mRoomCheck = check;
		mRoomName = room;
		mRoomLoc = loc;
		mRoomSeq = seq;
		mMember = member;
		mCloseYn = closeYn;
		mCloseStartTime = closeStartTime;
		mCloseEndTime = closeEndTime;
		mCloseStartDay = closeStartDay;
        mCloseEndDay = closeEndDay;
	}
	
	public boolean getRoomState() {
		return mRoomState;
	}
	
	public boolean getRoomCheck() {
	    return mRoomCheck;
	}
	
	public void setRoomCheck(boolean flag) {
	    mRoomCheck = flag;
	}
	
	public String getRoomName() {
		return mRoomName;
	}
	
	public String getRoomLoc() {
		return mRoomLoc;
	}
	
	public String getRoomSeq() {
		return mRoomSeq;
	}
	
	public String getMember() {
		return mMember;
	}
    
	public String getCloseYn() {
	    return mCloseYn;
	}
	
	public String getCloseStartDay() {
	    return mCloseStartDay;
	}
	
	public String getCloseEndDay() {
	    return mCloseEndDay;
	}
	
	public String getCloseStartTime() {
	    return mCloseStartTime;
	}
	
	public String getCloseEndTime() {
	    return mCloseEndTime;
	}
	
	public void setCloseDelete() {
	    mCloseStartDay = "";
	    mCloseEndDay = "";
	    mCloseStartTime = "";
	    mCloseEndTime = "";
	}

    @Override
    public String toString() {
        // Covers only the two flags, name, location and sequence, leaving out mMember and the
        // close fields.
        return "ReservationRoomData [mRoomState=" + mRoomState
                + ", mRoomCheck=" + mRoomCheck + ", mRoomName=" + mRoomName
                + ", mRoomLoc=" + mRoomLoc + ", mRoomSeq=" + mRoomSeq + "]";
    }
	
}
