/*
 * Keeps one shared Apache HttpClient for the app and runs GET, form POST and file-download
 * requests through it. The first getInstance call builds the single instance. It sets 20-second
 * connect and read timeouts, browser-compatible cookie handling, an app-specific user agent and a
 * thread-safe connection manager, so worker threads can share it. get and post return the body
 * stream only for status 200, and they save the client's cookie store after that success. They set
 * the saved store back on the client before later get and post calls, and any other status closes
 * the body and throws ServerResponseException. A cookie string can also be persisted through
 * Config.
 */
package com.rallevo.util;

import android.content.Context;

import com.rallevo.config.Config;
import com.rallevo.exception.ServerResponseException;
import com.rallevo.manager.AppManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HttpConnect {
	private static final int TIMEOUT_CONNECTION = 20000;
	private static final int TIMEOUT_SOCKET = 20000;
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile HttpConnect httpConnect = null;
	private static Object INSTANCE_LOCK = new Object();
	private HttpClient httpClient;
	private String appCookie;
	private String appUserAgent;
	private CookieStore cookieStore;
	private ClientConnectionManager mConnManager;
	private Context context;

	/**
	 * Only the context of the first call is kept; later arguments are ignored once the instance
	 * exists.
	 */
	public static HttpConnect getInstance(Context context) {

		if (httpConnect == null) {
			synchronized (INSTANCE_LOCK) {
				if (httpConnect == null) {
					httpConnect = new HttpConnect(context);
				}
			}
		}
		return httpConnect;
	}

	private HttpConnect(Context context) {

		this.context = context;
		httpClient = new DefaultHttpClient();

		// A default client is built here only to supply default params and its scheme registry;
		// the second client built below replaces it.
		final HttpParams params = httpClient.getParams();
		params.setIntParameter(HttpConnectionParams.SO_TIMEOUT, TIMEOUT_SOCKET);
		params.setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT,
				TIMEOUT_CONNECTION);
		HttpClientParams.setCookiePolicy(params,
				CookiePolicy.BROWSER_COMPATIBILITY);
		HttpProtocolParams.setUserAgent(params, getUserAgent(context));

		mConnManager = httpClient.getConnectionManager();
		// Rebuilt with a ThreadSafeClientConnManager over the same params and registry so requests
		// from several threads can share one client.
		httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(
				params, mConnManager.getSchemeRegistry()), params);

	}

	/**
	 * get User Agent
	 * 
	 * @param context
	 * @return
	 */
	private String getUserAgent(Context context) {

		// Built once and cached; the result looks like
		// Rallevo/<versionName>_<versionCode>/Android/<release>/<model>.
		if (appUserAgent == null || appUserAgent == "") {
			StringBuilder ua = new StringBuilder("Rallevo");
			String version = AppManager.getPackageInfo(context).versionName;
			int versionCode = AppManager.getPackageInfo(context).versionCode;
			ua.append('/' + version + "_" + versionCode);
			ua.append("/Android" + "/" + android.os.Build.VERSION.RELEASE);
			ua.append("/" + android.os.Build.MODEL);
			appUserAgent = ua.toString();
		}
		return appUserAgent;
	}

	public InputStream get(String uri) throws ClientProtocolException,
			IOException, ServerResponseException {

		HttpGet get = new HttpGet(uri);

		// Reapplies cookies saved after an earlier successful get or post so the session carries
		// over.
		if (null != cookieStore) {
			((DefaultHttpClient) httpClient).setCookieStore(cookieStore);
		}

		HttpResponse response = null;
		response = httpClient.execute(get);
		// On 200 the open body stream goes to the caller, who must close it to free the pooled
		// connection.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			cookieStore = ((DefaultHttpClient) httpClient).getCookieStore();
			return response.getEntity().getContent();
		}
		// Closing the body and aborting the request release the connection before the exception is
		// thrown.
		InputStream in = response.getEntity().getContent();

		if (null != in) {
			in.close();
		}
		get.abort();

		throw new ServerResponseException("服务器响应非200");

	}

	public InputStream post(String uri, List<NameValuePair> content)
			throws ClientProtocolException, IOException,
			ServerResponseException {

		// 设置访问路径
		HttpPost post = new HttpPost(uri);

		// cookie设置
		if (null != cookieStore) {
			((DefaultHttpClient) httpClient).setCookieStore(cookieStore);
		}

		post.setHeader("Content-Type", "application/x-www-form-urlencoded");

		// 设置HTTP Entity内容
		post.setEntity(new UrlEncodedFormEntity(content, HTTP.UTF_8));

		HttpResponse response = null;
		// 执行Post请求
		response = httpClient.execute(post);

		// Same success rule as get: cookies are saved and the stream is returned open; otherwise
		// the body is closed and an exception thrown, here without an abort.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			cookieStore = ((DefaultHttpClient) httpClient).getCookieStore();
			return response.getEntity().getContent();
		}

		InputStream in = response.getEntity().getContent();

		if (null != in) {

			in.close();
		}
		throw new ServerResponseException("服务器响应非200");

	}

	/**
	 * Returns the whole entity so the caller can read its length and stream it; no cookies are set
	 * or saved here.
	 */
	public HttpEntity getFile(String uri) throws ClientProtocolException,
			IOException, ServerResponseException {

		HttpGet get = new HttpGet(uri);

		HttpResponse response = null;

		response = httpClient.execute(get);
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

			return response.getEntity();
		}

		// The body is closed before throwing so the connection goes back to the pool.
		response.getEntity().getContent().close();
		throw new ServerResponseException("服务器响应非200");

	}

	/**
	 * Joins each cookie's toString with a trailing semicolon, so two cookies give "a;b;", and
	 * stores the result only when the list is non-empty.
	 */
	private void saveCookie(List<Cookie> cookies) {

		if (cookies != null) {
			StringBuilder sb = new StringBuilder();
			for (Cookie ck : cookies) {
				sb.append(ck.toString() + ";");
			}
			if (sb.length() > 0) {
				appCookie = sb.toString();
				Config.getInstance().setProperty(context,
						Config.CONFIG_COOKIE, appCookie);
			}
		}
	}

	/**
	 * Falls back to the value persisted in Config when nothing is cached in memory.
	 */
	private String getCookie() {
		if (appCookie == null || appCookie == "") {
			appCookie = Config.getInstance().getProperty(context,
					Config.CONFIG_COOKIE);
		}
		return appCookie;
	}

	/**
	 * 清除cookie
	 */
	public void cleanCookie() {
		// Clears both the cached string and the persisted copy by writing an empty value.
		appCookie = "";
		Config.getInstance().setProperty(context, Config.CONFIG_COOKIE,
				appCookie);
	}

}
