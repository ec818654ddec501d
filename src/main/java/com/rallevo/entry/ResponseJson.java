package com.rallevo.entry;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.rallevo.manager.AppManager;

/**
 * Common reply with only a result code and text. Each case is turned into one handler message.
 */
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
	
	/**
	 * This is for post requests and uses the POST_DATA codes. The server's msg text is attached
	 * only in the RESP_FAILED case.
	 */
	public static void processPostResponseResult(Handler handler, String jsonText){
		ResponseJson response = JSON.parseObject(jsonText, ResponseJson.class);
		Message msg ;
		switch (response.result) {
		case RESP_SUCCESS:	// success
			handler.sendEmptyMessage(AppManager.POST_DATA_SUCCESS);
			break;
		case RESP_FAILED:	// sth wrong
			msg = handler.obtainMessage(AppManager.POST_DATA_FAILED);
			msg.obj = response.msg;
			handler.sendMessage(msg);
			break;
		case RESP_NOT_LOGIN: // haven't login
			handler.sendEmptyMessage(AppManager.RESPONSE_NOT_LOGIN);
		default:	// any other result counts as a failure
			handler.sendEmptyMessage(AppManager.POST_DATA_FAILED);
			break;
		}
	}
	
	/**
	 * The same mapping for get requests, using the GET_DATA codes.
	 */
	public static void processGetResponseResult(Handler handler, String jsonText){
		ResponseJson response = JSON.parseObject(jsonText, ResponseJson.class);
		Message msg ;
		switch (response.result) {
		case RESP_SUCCESS:	// success
			handler.sendEmptyMessage(AppManager.GET_DATA_SUCCESS);
			break;
		case RESP_FAILED:	// sth wrong
			msg = handler.obtainMessage(AppManager.GET_DATA_FAILED);
			msg.obj = response.msg;
			handler.sendMessage(msg);
			break;
		case RESP_NOT_LOGIN: // haven't login
			handler.sendEmptyMessage(AppManager.RESPONSE_NOT_LOGIN);
			break;
		default:	// any other result counts as a failure
			handler.sendEmptyMessage(AppManager.GET_DATA_FAILED);
			break;
		}
	}
}
