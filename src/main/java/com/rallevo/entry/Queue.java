package com.rallevo.entry;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * A queue ticket. Only queueNumber is sent to the server; the other fields are filled from
 * responses for display.
 */
public class Queue {
	private int id;
	private String branchName;
	private String tableCategoryName;
	private int queueNumber;
	private String callQueueNumber;
	private String createdate;
	private int state;
	private int front;
	private int queueId;
	
	/**
	 * These strings are the form field names the server reads, so renaming them changes the
	 * request.
	 */
	private static final String KEY_GROUP_ID = "groupId";
	private static final String KEY_BRANCH_ID = "branchId";
	private static final String KEY_MEMBER_ID = "memberId";
	private static final String KEY_NUMBER = "number";
	
	/**
	 * The ids are passed in, but the number comes from this ticket. Ints are sent as decimal text,
	 * so groupId 12 is sent as "12".
	 */
	public ArrayList<NameValuePair> getQueuePostValues(int groupId, int branchId, int memberId){
		ArrayList<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair(KEY_GROUP_ID, ""+groupId));
		valuePairs.add(new BasicNameValuePair(KEY_BRANCH_ID, ""+branchId));
		valuePairs.add(new BasicNameValuePair(KEY_MEMBER_ID, ""+memberId));
		valuePairs.add(new BasicNameValuePair(KEY_NUMBER, ""+queueNumber));
		return valuePairs;
	}
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * @return the branchName
	 */
	public String getBranchName() {
		return branchName;
	}
	/**
	 * @param branchName the branchName to set
	 */
	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}
	/**
	 * @return the queueNumber
	 */
	public int getQueueNumber() {
		return queueNumber;
	}
	/**
	 * @param queueNumber the queueNumber to set
	 */
	public void setQueueNumber(int queueNumber) {
		this.queueNumber = queueNumber;
	}
	/**
	 * @return the createdate
	 */
	public String getCreatedate() {
		return createdate;
	}
	/**
	 * @param createdate the createdate to set
	 */
	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}
	/**
	 * @return the state
	 */
	public int getState() {
		return state;
	}
	/**
	 * @param state the state to set
	 */
	public void setState(int state) {
		this.state = state;
	}
	/**
	 * @return the front
	 */
	public int getFront() {
		return front;
	}
	/**
	 * @param front the front to set
	 */
	public void setFront(int front) {
		this.front = front;
	}
	/**
	 * @return the tableCategoryName
	 */
	public String getTableCategoryName() {
		return tableCategoryName;
	}
	/**
	 * @param tableCategoryName the tableCategoryName to set
	 */
	public void setTableCategoryName(String tableCategoryName) {
		this.tableCategoryName = tableCategoryName;
	}
	/**
	 * @return the callQueueNumber
	 */
	public String getCallQueueNumber() {
		return callQueueNumber;
	}
	/**
	 * @param callQueueNumber the callQueueNumber to set
	 */
	public void setCallQueueNumber(String callQueueNumber) {
		this.callQueueNumber = callQueueNumber;
	}
	/**
	 * @return the queueId
	 */
	public int getQueueId() {
		return queueId;
	}
	/**
	 * @param queueId the queueId to set
	 */
	public void setQueueId(int queueId) {
		this.queueId = queueId;
	}

}
