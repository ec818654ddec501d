package com.rallevo.entry;

public class ResponseMyQueueDetailJson {
	private int result;
	private String msg;
	
	/**
	 * Package-private, but read and written through the accessors below. It stays null if the
	 * reply carries no queue info.
	 */
	Queue queueInfo;
	/**
	 * @return the result
	 */
	public int getResult() {
		return result;
	}
	/**
	 * @param result the result to set
	 */
	public void setResult(int result) {
		this.result = result;
	}
	/**
	 * @return the queueInfo
	 */
	public Queue getQueueInfo() {
		return queueInfo;
	}
	/**
	 * @param queueInfo the queueInfo to set
	 */
	public void setQueueInfo(Queue queueInfo) {
		this.queueInfo = queueInfo;
	}
	/**
	 * @return the msg
	 */
	public String getMsg() {
		return msg;
	}
	/**
	 * @param msg the msg to set
	 */
	public void setMsg(String msg) {
		this.msg = msg;
	}

}
