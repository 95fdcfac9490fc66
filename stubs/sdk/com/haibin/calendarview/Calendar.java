// Stand-in for the unserved haibin CalendarView (3.7): one day (month is 1-12), with an optional mark ("scheme") and its colour.
package com.haibin.calendarview;

public class Calendar {
	private int year;
	private int month;
	private int day;
	private int schemeColor;
	private String scheme;

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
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

	public int getSchemeColor() {
		return schemeColor;
	}

	public void setSchemeColor(int schemeColor) {
		this.schemeColor = schemeColor;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	/** Day of the week, 0 = Sunday. */
	public int getWeek() {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day);
		return c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
	}

	/** yyyyMMdd, the key of setSchemeDate's map. */
	@Override
	public String toString() {
		return String.format(java.util.Locale.US, "%04d%02d%02d", year, month, day);
	}
}
