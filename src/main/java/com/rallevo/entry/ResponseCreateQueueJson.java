/*
 * Parses the JSON reply to a queue-creation request with fastjson and turns its result code into
 * one message on the given Handler. A result of 0 sends a success message carrying the queue
 * number and the front value; 1 sends a failure carrying the server's text in obj; -1 sends a
 * not-logged-in message. Any other code sends a bare failure.
 */
package com.rallevo.entry;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.rallevo.manager.AppManager;

public class ResponseCreateQueueJson {
	public static final int RESP_SUCCESS = 0;
	public static final int RESP_FAILED = 1;
	public static final int RESP_NOT_LOGIN = -1;
	
	private int queueNumber;
	private int queueId;
	private int front;
	
	private int result;
	private String msg;
	
	public int getResult() {
		return result;
	}
	public void setResult(int responseCode) {
		this.result = responseCode;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public int getQueueNumber() {
		return queueNumber;
	}
	public void setQueueNumber(int queueNumber) {
		this.queueNumber = queueNumber;
	}
	public int getQueueId() {
		return queueId;
	}
	public void setQueueId(int queueId) {
		this.queueId = queueId;
	}
	public int getFront() {
		return front;
	}
	public void setFront(int front) {
		this.front = front;
	}
	
	/**
	 * If the parsed reply has no result field, result keeps its default of 0, so it takes the
	 * success branch.
	 */
	public static void processResponseResult(Handler handler, String jsonText){
		ResponseCreateQueueJson response = JSON.parseObject(jsonText, ResponseCreateQueueJson.class);
		Message msg ;
		switch (response.result) {
		case RESP_SUCCESS:	// success
			msg = handler.obtainMessage(AppManager.POST_DATA_SUCCESS);
			// Both ints travel in the Message's int slots, so the receiver reads them without
			// casting obj.
			msg.arg1 = response.queueNumber;
			msg.arg2 = response.front;
			handler.sendMessage(msg);
			break;
		case RESP_FAILED:	// sth wrong
			msg = handler.obtainMessage(AppManager.POST_DATA_FAILED);
			msg.obj = response.msg;
			handler.sendMessage(msg);
			break;
		case RESP_NOT_LOGIN: // haven't login
			handler.sendEmptyMessage(AppManager.RESPONSE_NOT_LOGIN);
			break;
		default:	// any other result counts as a failure
			handler.sendEmptyMessage(AppManager.POST_DATA_FAILED);
			break;
		}
	}
}
