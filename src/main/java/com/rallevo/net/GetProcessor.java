/*
 * Runs a GET through AsyncExecuter and hands the response text to the given IResponseProcessor,
 * which posts the outcome to the handler. The singleton keeps the context passed when it was first
 * created and uses it for every later request.
 */
package com.rallevo.net;

import android.content.Context;
import android.os.Handler;

import com.rallevo.manager.AppManager;
import com.rallevo.util.AsyncExecuter;
import com.rallevo.util.ConvertStream;
import com.rallevo.util.HttpConnect;

import java.io.InputStream;

/**
 * 后台发送GET请求，返回的数据交给IResponseProcessor处理；
 * 请求或解析失败时发送AppManager.GET_DATA_FAILED
 */
public class GetProcessor {
	private static volatile GetProcessor getProcessor = null;
	private static Object INSTANCE_LOCK = new Object();
	private Context context;

	public static GetProcessor getInstance(Context context) {
		if (getProcessor == null) {
			synchronized (INSTANCE_LOCK) {
				if (getProcessor == null) {
					getProcessor = new GetProcessor(context);
				}
			}
		}
		return getProcessor;
	}

	private GetProcessor(Context context) {
		this.context = context;
	}

	public void startGet(final Handler handler, final String url,
			final IResponseProcessor processor) {
		AsyncExecuter.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				try (InputStream in = HttpConnect.getInstance(context).get(url)) {
					String response = ConvertStream.toJSONString(in);
					processor.processResponse(handler, response);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(AppManager.GET_DATA_FAILED);
				}
			}
		});
	}
}
