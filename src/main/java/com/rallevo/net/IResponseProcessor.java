/*
 * Called off the main thread by GetProcessor and PostProcessor with the raw response text.
 */
package com.rallevo.net;

import android.os.Handler;

/**
 * 服务器返回数据的处理：解析结果并通过handler通知界面
 */
public interface IResponseProcessor {

	void processResponse(Handler handler, String response);
}
