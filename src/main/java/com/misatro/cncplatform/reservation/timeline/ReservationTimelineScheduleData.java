/*
 * Mutable holder of a title, a check flag and a color string for one time slot. The activity
 * creates 48 of them with an empty title, false and "#ffffff", one per half hour of the day.
 */
package com.misatro.cncplatform.reservation.timeline;

public class ReservationTimelineScheduleData {
	private String mTitle = null;
	private boolean mCheck = false;
	private String mColor = null;
	
	public ReservationTimelineScheduleData(String title, boolean check, String color) {
		this.mTitle = title;
		this.mCheck = check;
		this.mColor = color;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public void setTitle(String title) {
		this.mTitle = title;
	}
	
	public boolean getCheck() {
		return mCheck;
	}
	
	public void setCheck(boolean check) {
		this.mCheck = check;
	}
	
	public String getColor() {
		return mColor;
	}
	
	public void setColor(String color) {
		this.mColor = color;
	}
}
