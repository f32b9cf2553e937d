/*
 * Holds, without setters, one row of the user's reservation list as built by
 * ReservationMyStateFragment's parser. The values are a dotted date, a facility name, a formatted
 * time range, a raw purpose code, a facility id, and the reserve id that the cancel request sends.
 */
package com.misatro.cncplatform.reservation;

public class ReservationMyData {
	private String mDate = null;
	private String mRoomName = null;
	private String mRoomTime = null;
	private String mRoomTitle = null;
	private String mRoomSeq = null;
	private String mReserve = null;
	
	public ReservationMyData(String date, String room, String time, String title, String seq, String reserve) {
		mDate = date;
		mRoomName = room;
		mRoomTime = time;
		mRoomTitle = title;
		mRoomSeq = seq;
		mReserve = reserve;
	}
	
	public String getDate() {
		return mDate;
	}
	
	public String getRoomName() {
		return mRoomName;
	}
	
	public String getRoomTime() {
		return mRoomTime;
	}
	
	public String getRoomTitle() {
		return mRoomTitle;
	}
	
	public String getRoomSeq() {
	    return mRoomSeq;
	}
	
	public String getReserve() {
	    return mReserve;
	}

    @Override
    public String toString() {
        // Lists only the date, room name and time, leaving out the codes and ids.
        return "ReservationMyData [mDate=" + mDate + ", mRoomName=" + mRoomName
                + ", mRoomTime=" + mRoomTime + "]";
    }
	
	
}
