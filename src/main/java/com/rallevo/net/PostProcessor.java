/*
 * POST counterpart of GetProcessor: it sends the form pairs through HttpConnect on AsyncExecuter
 * and passes the reply text to the IResponseProcessor. The singleton keeps the first caller's
 * context. valuePairs is read later on the background thread, so callers should not change the
 * list after startPost.
 */
package com.rallevo.net;

import android.content.Context;
import android.os.Handler;

import com.rallevo.manager.AppManager;
import com.rallevo.util.AsyncExecuter;
import com.rallevo.util.ConvertStream;
import com.rallevo.util.HttpConnect;

import java.io.InputStream;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 后台发送POST请求，返回的数据交给IResponseProcessor处理；
 * 请求或解析失败时发送AppManager.POST_DATA_FAILED
 */
public class PostProcessor {
	private static volatile PostProcessor postProcessor = null;
	private static Object INSTANCE_LOCK = new Object();
	private Context context;

	public static PostProcessor getInstance(Context context) {
		if (postProcessor == null) {
			synchronized (INSTANCE_LOCK) {
				if (postProcessor == null) {
					postProcessor = new PostProcessor(context);
				}
			}
		}
		return postProcessor;
	}

	private PostProcessor(Context context) {
		this.context = context;
	}

	public void startPost(final Handler handler, final String url,
			final List<NameValuePair> valuePairs,
			final IResponseProcessor processor) {
		AsyncExecuter.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				try (InputStream in = HttpConnect.getInstance(context).post(url, valuePairs)) {
					String response = ConvertStream.toJSONString(in);
					processor.processResponse(handler, response);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(AppManager.POST_DATA_FAILED);
				}
			}
		});
	}
}
