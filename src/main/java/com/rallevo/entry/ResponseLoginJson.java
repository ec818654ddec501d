package com.rallevo.entry;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;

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
		ResponseLoginJson response = JSON.parseObject(jsonText, ResponseLoginJson.class);
		Message msg ;
		switch (response.getResult()) {
		case 0:	// success
			msg = handler.obtainMessage(443);
			msg.obj = response;
			handler.sendMessage(msg);
			break;
		case 1:	// sth wrong
			msg = handler.obtainMessage(442);
			msg.obj = response.getMsg();
			handler.sendMessage(msg);
			break;
		case -1: // haven't login
			handler.sendEmptyMessage(450);
		default:	// any other result counts as a failure
			handler.sendEmptyMessage(442);
			break;
		}
	}
}
