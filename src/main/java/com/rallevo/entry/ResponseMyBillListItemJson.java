/*
 * One row of the user's order list: order id, branch and table names, total portions, total price
 * and the creation date as text. state is a plain int with no mapping in this class.
 */
package com.rallevo.entry;

/**
 * 我的订单列表中的一个订单
 */
public class ResponseMyBillListItemJson {
	private int id;
	private String branchName;
	private String tableName;
	private int state;
	private int total;			// 总份数
	private float price;		// 总额
	/**
	 * createDate is kept as the received string, and nothing here parses it.
	 */
	private String createDate;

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

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
