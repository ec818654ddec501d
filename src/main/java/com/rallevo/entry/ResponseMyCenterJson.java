package com.rallevo.entry;

/**
 * Counts shown on the personal center. A count missing from the reply stays 0.
 */
public class ResponseMyCenterJson {
	private int bookCount;
	private int queueCount;
	private int billCount;
	/**
	 * @return the bookCount
	 */
	public int getBookCount() {
		return bookCount;
	}
	/**
	 * @param bookCount the bookCount to set
	 */
	public void setBookCount(int bookCount) {
		this.bookCount = bookCount;
	}
	/**
	 * @return the queueCount
	 */
	public int getQueueCount() {
		return queueCount;
	}
	/**
	 * @param queueCount the queueCount to set
	 */
	public void setQueueCount(int queueCount) {
		this.queueCount = queueCount;
	}
	/**
	 * @return the billCount
	 */
	public int getBillCount() {
		return billCount;
	}
	/**
	 * @param billCount the billCount to set
	 */
	public void setBillCount(int billCount) {
		this.billCount = billCount;
	}
	
}
