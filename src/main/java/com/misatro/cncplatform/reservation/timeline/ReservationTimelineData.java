/*
 * Holds one room's reservations for one day: the date, room sequence and name from the activity's
 * lists, and the ReservationData parsed from the server reply. The activity builds one per room
 * and passes the list to ReservationTimelineTimeAdapter, and the getter returns the same list
 * instance it was given.
 */
package com.misatro.cncplatform.reservation.timeline;

import java.util.ArrayList;

public class ReservationTimelineData {
	private String mDate = null;
	private String mRoomSeq = null;
	private String mRoomName = null;
	private ArrayList<ReservationData> mReservationData;

	public ReservationTimelineData(String date, String roomSeq, String roomName,
			ArrayList<ReservationData> reservationData) {
		this.mDate = date;
		this.mRoomSeq = roomSeq;
		this.mRoomName = roomName;
		this.mReservationData = reservationData;
	}

	public String getDate() {
		return mDate;
	}
	
	public String getRoomSeq() {
		return mRoomSeq;
	}
	
	public String getRoomName() {
		return mRoomName;
	}
	
	public ArrayList<ReservationData> getReservationData() {
		return mReservationData;
	}
}
