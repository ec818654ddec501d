/*
 * One reservation in the user's reservation list: id, branch name and phone, booking and arrival
 * times as strings, table name, a count and a numeric state. It implements Serializable, so an
 * instance can be placed in an Intent or Bundle as a Serializable extra.
 */
package com.rallevo.entry;

import java.io.Serializable;

/**
 * 我的预订列表中的一个预订
 */
public class ResponseMyBookJson implements Serializable {
	private int id;
	private String branchName;
	private String tel;			// 门店电话
	private String bookDate;
	private String arriveDate;	// 到店时间
	private String tableName;
	private int number;
	/**
	 * state is a plain int with no mapping defined here.
	 */
	private int state;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBranchName() {
		return branchName;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getBookDate() {
		return bookDate;
	}

	public void setBookDate(String bookDate) {
		this.bookDate = bookDate;
	}

	public String getArriveDate() {
		return arriveDate;
	}

	public void setArriveDate(String arriveDate) {
		this.arriveDate = arriveDate;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
