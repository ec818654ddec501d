/*
 * Posts the phone-number pairs to the validation-code URL and reports the outcome as
 * GET_VALIDATION_SUCCESS or GET_VALIDATION_FAILED. It is a plain Runnable, so the caller chooses
 * the thread. Because run waits for the HTTP reply, it belongs off the main thread.
 */
package com.rallevo.net;

import android.content.Context;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.rallevo.config.Config;
import com.rallevo.entry.ResponseJson;
import com.rallevo.manager.AppManager;
import com.rallevo.util.ConvertStream;
import com.rallevo.util.HttpConnect;

import java.io.InputStream;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 获取短信验证码：提交手机号，成功发送AppManager.GET_VALIDATION_SUCCESS，
 * 否则发送AppManager.GET_VALIDATION_FAILED
 */
public class ValidationProcessor implements Runnable {
	private Context context;
	private Handler handler;
	private List<NameValuePair> valuePairs;

	public ValidationProcessor(Context context, Handler handler,
			List<NameValuePair> valuePairs) {
		this.context = context;
		this.handler = handler;
		this.valuePairs = valuePairs;
	}

	@Override
	public void run() {
		try (InputStream in = HttpConnect.getInstance(context).post(
				Config.URL_POST_VALIDATION, valuePairs)) {
			String jsonText = ConvertStream.toJSONString(in);
			ResponseJson response = JSON.parseObject(jsonText,
					ResponseJson.class);
			// Only the success code counts; a null parse result or any other result code reports
			// failure.
			if (response != null
					&& response.getResult() == ResponseJson.RESP_SUCCESS) {
				handler.sendEmptyMessage(AppManager.GET_VALIDATION_SUCCESS);
			} else {
				handler.sendEmptyMessage(AppManager.GET_VALIDATION_FAILED);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(AppManager.GET_VALIDATION_FAILED);
		}
	}
}
