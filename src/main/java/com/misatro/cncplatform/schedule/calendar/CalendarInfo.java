package com.misatro.cncplatform.schedule.calendar;

import java.util.Locale;

/**
 * One cell of the calendar grid: its date, whether it lies in the shown month, which month it
 * belongs to (before / current / after) and whether it is the selected day.
 */
public class CalendarInfo {

	private int year;
	private int month; // 1 ~ 12
	private int day;
	private boolean inMonth;
	private int monthValue;
	private boolean selectDay;

	public void setYear(int year) {
		this.year = year;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public boolean getIsInMonth() {
		return inMonth;
	}

	public void setInMonth(boolean inMonth) {
		this.inMonth = inMonth;
	}

	public int getMonthValue() {
		return monthValue;
	}

	public void setMonthValue(int monthValue) {
		this.monthValue = monthValue;
	}

	public boolean getSelectDay() {
		return selectDay;
	}

	public void setSelectDay(boolean selectDay) {
		this.selectDay = selectDay;
	}

	/**
	 * 날짜를 yyyyMMdd 로, 예: 2016년 3월 5일은 "20160305"
	 */
	public String getDateToString() {
		return String.format(Locale.US, "%04d%02d%02d", year, month, day);
	}
}
