/*
 * Data holder for one meal period: an id, a name, start and end times as HH:mm strings, and a day
 * offset for periods that end after midnight.
 */
package com.rallevo.entry;

/**
 * 餐别(营业时段)
 */
public class BusinessHour {
	private int id;
	private String name;
	private String startTime;	// HH:mm
	private String endTime;		// HH:mm
	private int daysAfter;		// 1 表示结束时间在第二天

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getDaysAfter() {
		return daysAfter;
	}

	public void setDaysAfter(int daysAfter) {
		this.daysAfter = daysAfter;
	}
}
