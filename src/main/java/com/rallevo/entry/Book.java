/*
 * Holds a table reservation: date, business-hours id, arrival time, party size and table ids, plus
 * week info, table name and the chosen Table for display. getSubmitBookValues turns the
 * reservation into form fields for submission.
 */
package com.rallevo.entry;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Book {
	private String bookDate;
	private int businessHoursId;
	private String arriveTime;
	private int number;
	/**
	 * A single string sent unchanged as the tableIds field; its format is set by whoever calls
	 * setTableIds.
	 */
	private String tableIds;
	private String weekInfo;
	private String tableName;
	/**
	 * Not sent with the reservation; getSubmitBookValues sends tableIds instead of this table.
	 */
	private Table bookTable;

	public Table getBookTable() {
		return bookTable;
	}

	public void setBookTable(Table table) {
		this.bookTable = table;
	}

	public String getBookDate() {
		return bookDate;
	}

	public void setBookDate(String bookDate) {
		this.bookDate = bookDate;
	}

	public int getBusinessHoursId() {
		return businessHoursId;
	}

	public void setBusinessHoursId(int businessHoursId) {
		this.businessHoursId = businessHoursId;
	}

	public String getArriveTime() {
		return arriveTime;
	}

	public void setArriveTime(String arriveTime) {
		this.arriveTime = arriveTime;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getTableIds() {
		return tableIds;
	}

	public void setTableIds(String tableIds) {
		this.tableIds = tableIds;
	}

	public String getWeekInfo() {
		return weekInfo;
	}

	public void setWeekInfo(String weekInfo) {
		this.weekInfo = weekInfo;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * Field names of the reservation request built by getSubmitBookValues.
	 */
	private final static String KEY_MEMBER_ID = "memberId";
	private final static String KEY_GROUP_ID = "groupId";
	private final static String KEY_BRANCH_ID = "branchId";
	private final static String KEY_BOOK_DATE = "bookDate";
	private final static String KEY_ARRIVE_TIME = "arriveTime";
	private final static String KEY_BUSINESS_HOURS_ID = "businessHoursId";
	private final static String KEY_NUMBER = "number";
	private final static String KEY_TABLE_IDS = "tableIds";

	/**
	 * Member, branch and group ids come from the caller; numbers go out as decimal strings, and
	 * bookDate, arriveTime and tableIds are passed as stored, so any not yet set are null.
	 * weekInfo, tableName and bookTable are not sent.
	 */
	public ArrayList<NameValuePair> getSubmitBookValues(int memberId,
			int branchId, int groupId) {
		ArrayList<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair(KEY_MEMBER_ID, memberId + ""));
		valuePairs.add(new BasicNameValuePair(KEY_BRANCH_ID, branchId + ""));
		valuePairs.add(new BasicNameValuePair(KEY_GROUP_ID, groupId + ""));
		valuePairs.add(new BasicNameValuePair(KEY_BOOK_DATE, bookDate));
		valuePairs.add(new BasicNameValuePair(KEY_ARRIVE_TIME, arriveTime));
		valuePairs.add(new BasicNameValuePair(KEY_BUSINESS_HOURS_ID,
				businessHoursId + ""));
		valuePairs.add(new BasicNameValuePair(KEY_NUMBER, number + ""));
		valuePairs.add(new BasicNameValuePair(KEY_TABLE_IDS, tableIds));
		return valuePairs;
	}
}
