/*
 * Member data returned by login, parsed with fastjson, plus the shared handling that turns a login
 * reply into a Handler message. processLoginResponse parses the text and dispatches on the result
 * code inherited from ResponseJson. On success it sends the whole parsed object, and on failure it
 * sends the server's message text.
 */
package com.rallevo.entry;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.rallevo.manager.AppManager;

/**
 * 登录(及自动登录)返回的会员信息
 */
public class ResponseLoginJson extends ResponseJson {
	private int id;
	private String name;
	private int gender;
	private String birthday;
	private String code;		// 自动登录凭证
	private int points;			// 积分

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

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public static void processLoginResponse(Handler handler, String jsonText){
		// parseObject maps JSON keys to the setters by name. getResult() is read without a null
		// check, so the text must hold a JSON object.
		ResponseLoginJson response = JSON.parseObject(jsonText, ResponseLoginJson.class);
		Message msg ;
		switch (response.getResult()) {
		case RESP_SUCCESS:	// success
			// The parsed ResponseLoginJson itself goes to the UI in msg.obj, so the receiver can
			// read id, name, code and points.
			msg = handler.obtainMessage(AppManager.POST_DATA_SUCCESS);
			msg.obj = response;
			handler.sendMessage(msg);
			break;
		case RESP_FAILED:	// sth wrong
			msg = handler.obtainMessage(AppManager.POST_DATA_FAILED);
			msg.obj = response.getMsg();
			handler.sendMessage(msg);
			break;
		case RESP_NOT_LOGIN: // haven't login
			handler.sendEmptyMessage(AppManager.RESPONSE_NOT_LOGIN);
		default:	// any other result counts as a failure
			handler.sendEmptyMessage(AppManager.POST_DATA_FAILED);
			break;
		}
	}
}
