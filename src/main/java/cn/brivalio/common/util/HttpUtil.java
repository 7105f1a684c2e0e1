/*
 * Form-encoded HTTP POST and file download over HttpURLConnection. post runs on the calling thread
 * and turns non-200 statuses and I/O errors into YunCallbackException. postAsyn runs post on a new
 * thread and delivers the outcome to a handler through the main looper. The static context is only
 * stored and returned here.
 */
package cn.brivalio.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.brivalio.common.YunCallbackException;
import cn.brivalio.common.YunCallbackHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 与服务端的HTTP通讯
 */
public class HttpUtil {
	/**
	 * Milliseconds, used for both the connect and the read timeout in open.
	 */
	private static final int TIMEOUT = 15000;
	private static Context context;

	/** 最近一次调用服务的界面 */
	public static Context getContext() {
		return context;
	}

	public static void setContext(Context ctx) {
		context = ctx;
	}

	/**
	 * 同步POST表单，返回响应内容
	 */
	public static String post(String url, Map<String, String> params) throws YunCallbackException {
		StringBuilder form = new StringBuilder();
		try {
			for (Map.Entry<String, String> param : params.entrySet()) {
				// A null value drops the key from the form entirely rather than sending it empty.
				if (param.getValue() == null) {
					continue;
				}
				// Pairs are UTF-8 URL-encoded and joined with &, so {a=1, b=x y} becomes
				// a=1&b=x+y.
				form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = open(url);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			int status = conn.getResponseCode();
			// Any status other than 200, including other 2xx codes, fails and carries that status
			// as its code.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new YunCallbackException("HTTP " + status, status);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copy(conn.getInputStream(), body);
			return body.toString("UTF-8");
		} catch (IOException e) {
			// I/O failures, including timeouts and malformed URLs, get status code 0.
			throw new YunCallbackException(e.toString(), 0);
		}
	}

	/**
	 * 后台线程POST，结果回到主线程的handler(可为null)
	 */
	public static void postAsyn(final String url, Map<String, String> params, final YunCallbackHandler handler) {
		// Copied so that later changes to the caller's map don't affect the request running on the
		// other thread.
		final Map<String, String> copy = new LinkedHashMap<String, String>(params);
		// Bound to the main looper, so callbacks run on the main thread whichever thread called
		// postAsyn.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String rsp = null;
				YunCallbackException error = null;
				try {
					rsp = post(url, copy);
				} catch (YunCallbackException e) {
					error = e;
					Logger.sysLog(url + " failed: " + e.getMessage());
				}
				// With no handler, the failure was already logged above and the result is dropped.
				if (handler == null) {
					return;
				}
				final String content = rsp;
				final YunCallbackException exp = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (exp == null) {
							// Success always reports 200, because post throws for any other
							// status.
							handler.onSuccess(content, HttpURLConnection.HTTP_OK);
						} else {
							handler.onFailure(exp);
						}
					}
				});
			}
		}).start();
	}

	public static void download(String url, File file) throws IOException {
		HttpURLConnection conn = open(url);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
		}
		// The file is opened only after a 200 status, so a failed response leaves an existing file
		// untouched.
		OutputStream out = new FileOutputStream(file);
		try {
			copy(conn.getInputStream(), out);
		} finally {
			out.close();
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	/** Copies in to out, then closes in. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
	}
}
