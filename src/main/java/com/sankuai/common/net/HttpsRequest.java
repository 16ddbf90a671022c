/*
 * Runs one HTTPS request on a new thread and reports back through a Handler, so the callbacks run
 * on the thread whose Looper the constructor picked up. excute calls onPreExcute on the caller's
 * thread. The worker thread then sends a POST when params are present and a GET otherwise. It
 * posts a success or exception message and then a finally message to the same Handler, so
 * onFinally comes after onSuccess or onException.
 */
package com.sankuai.common.net;

import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import roboguice.util.Ln;
import roboguice.util.Strings;

public abstract class HttpsRequest {
	private static final int STATE_EXCEPTION = 2;
	private static final int STATE_FINALLY = 3;
	private static final int STATE_SUCCESS = 1;
	HttpsURLConnection mHttpsURLConnection;
	Handler mHandler;
	InputStream mInputStream;
	String mUrl;
	String[] mPostParam;

	public HttpsRequest() {
		this(null, null);
	}

	public HttpsRequest(String url) {
		this(url, null);
	}

	public HttpsRequest(String url, String[] params) {
		mUrl = url;
		mPostParam = params;
		// The no-argument Handler binds to the current thread's Looper, so the object must be
		// built on a thread that has one, such as the main thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case STATE_SUCCESS:
					// If onSuccess throws while handling the body, the exception is passed on to
					// onException.
					try {
						onSuccess((String) msg.obj);
					} catch (Exception e) {
						onException(e);
					}
					break;
				case STATE_EXCEPTION:
					onException((Exception) msg.obj);
					break;
				case STATE_FINALLY:
					onFinally();
					break;
				}
			}
		};
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public void setPostParams(String[] params) {
		mPostParam = params;
	}

	protected void onPreExcute() {
	}

	protected void onSuccess(String result) {
	}

	protected void onException(Exception e) {
	}

	protected void onFinally() {
	}

	public void excute() {
		// If onPreExcute throws or the thread fails to start, onException alone handles it on the
		// caller's thread, and onFinally is not called.
		try {
			onPreExcute();
			new Thread() {
				public void run() {
					Message msgDone = mHandler.obtainMessage();
					try {
						URL url = new URL(mUrl);
						mHttpsURLConnection = (HttpsURLConnection) url
								.openConnection();
						if (mPostParam != null && mPostParam.length != 0) {
							mHttpsURLConnection.setRequestMethod("POST");
							mHttpsURLConnection.addRequestProperty(
									"Content-Type",
									"application/x-www-form-urlencoded");
							mHttpsURLConnection.setDoInput(true);
							mHttpsURLConnection.setDoOutput(true);
							// Params are read as name, value pairs and joined as name=value with
							// &. Nothing is URL-encoded here, so values must arrive already
							// encoded. For example, [a, 1, b, 2] gives a=1&b=2, and an odd
							// trailing name is dropped because len rounds down.
							StringBuffer sb = new StringBuffer();
							int len = mPostParam.length / 2;
							for (int i = 0; i < len; i++) {
								if (i != 0) {
									sb.append("&");
								}
								sb.append(mPostParam[i * 2]);
								sb.append("=");
								sb.append(mPostParam[i * 2 + 1]);
							}
							Ln.d("POST:" + sb.toString());
							OutputStream out = mHttpsURLConnection
									.getOutputStream();
							out.write(sb.toString().getBytes());
						} else {
							mHttpsURLConnection.setRequestMethod("GET");
						}
						int code;
						Ln.d("----------" + mUrl);
						Map<String, List<String>> headers = mHttpsURLConnection
								.getHeaderFields();
						for (int i = 0, size = headers.size(); i < size; i++) {
							Ln.d(mHttpsURLConnection.getHeaderFieldKey(i) + ":"
									+ mHttpsURLConnection.getHeaderField(i));
						}
						// Only 200 counts as success; any other code becomes an exception whose
						// message is the error body, or the status code when there is no body.
						if (HttpURLConnection.HTTP_OK == (code = mHttpsURLConnection
								.getResponseCode())) {
							mInputStream = mHttpsURLConnection.getInputStream();
							String body = Strings.toString(mInputStream);
							Ln.d(body);
							msgDone.obj = body;
							msgDone.what = STATE_SUCCESS;
							msgDone.sendToTarget();
							mInputStream.close();
						} else {
							InputStream errorStream = mHttpsURLConnection.getErrorStream();
							String msg = errorStream == null ? "HTTP " + code
									: Strings.toString(errorStream);
							Ln.d(msg);
							throw new Exception(msg);
						}
					} catch (Exception e) {
						msgDone.what = STATE_EXCEPTION;
						msgDone.obj = e;
						msgDone.sendToTarget();
					} finally {
						// Sent from finally, so it is queued after the outcome message, and only
						// then is the connection disconnected.
						Message msgFinally = mHandler.obtainMessage();
						msgFinally.what = STATE_FINALLY;
						msgFinally.sendToTarget();
						if (mHttpsURLConnection != null) {
							mHttpsURLConnection.disconnect();
						}
					}
				}
			}.start();
		} catch (Exception e) {
			onException(e);
		}
	}
}
