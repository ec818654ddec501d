package com.rallevo.entry;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;

public class ResponseJson {
	public static final int RESP_SUCCESS = 0;
	public static final int RESP_FAILED = 1;
	public static final int RESP_NOT_LOGIN = -1;
	
	private int result;
	private String msg;
	
	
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
	
	public static void processPostResponseResult(Handler handler, String jsonText){
		ResponseJson response = JSON.parseObject(jsonText, ResponseJson.class);
		Message msg ;
		switch (response.result) {
		case 0:	// success
			handler.sendEmptyMessage(443);
			break;
		case 1:	// sth wrong
			msg = handler.obtainMessage(442);
			msg.obj = response.msg;
			handler.sendMessage(msg);
			break;
		case -1: // haven't login
			handler.sendEmptyMessage(450);
		default:	// any other result counts as a failure
			handler.sendEmptyMessage(442);
			break;
		}
	}
	
	public static void processGetResponseResult(Handler handler, String jsonText){
		ResponseJson response = JSON.parseObject(jsonText, ResponseJson.class);
		Message msg ;
		switch (response.result) {
		case 0:	// success
			handler.sendEmptyMessage(433);
			break;
		case 1:	// sth wrong
			msg = handler.obtainMessage(432);
			msg.obj = response.msg;
			handler.sendMessage(msg);
			break;
		case -1: // haven't login
			handler.sendEmptyMessage(450);
			break;
		default:	// any other result counts as a failure
			handler.sendEmptyMessage(432);
			break;
		}
	}
}
