/*
 * Holds year, month, day, hour, minute and second as six independent int fields with plain getters
 * and setters. Nothing checks ranges or links the fields to each other, so any int, including zero
 * or a negative value, is stored as given.
 */
package com.zb.client.helper;

/**
 * 日期time
 * */
public class SGDateTime {
	private int tmYear;
	private int tmMon;
	private int tmDay;
	private int tmHour;
	private int tmMin;
	private int tmSec;

	public int getTmYear() {
		return tmYear;
	}

	public void setTmYear(int tmYear) {
		this.tmYear = tmYear;
	}

	public int getTmMon() {
		return tmMon;
	}

	public void setTmMon(int tmMon) {
		this.tmMon = tmMon;
	}

	public int getTmDay() {
		return tmDay;
	}

	public void setTmDay(int tmDay) {
		this.tmDay = tmDay;
	}

	public int getTmHour() {
		return tmHour;
	}

	public void setTmHour(int tmHour) {
		this.tmHour = tmHour;
	}

	public int getTmMin() {
		return tmMin;
	}

	public void setTmMin(int tmMin) {
		this.tmMin = tmMin;
	}

	public int getTmSec() {
		return tmSec;
	}

	public void setTmSec(int tmSec) {
		this.tmSec = tmSec;
	}
}
