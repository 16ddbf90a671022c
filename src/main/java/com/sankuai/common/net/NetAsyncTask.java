/*
 * Base class for HTTP tasks run through roboguice's SafeAsyncTask. A subclass supplies the
 * request, call sends it with the injected shared HttpClient, and the Convertor turns the response
 * body into the result. Lifecycle callbacks go to an optional TaskListener. mRequest is kept so
 * that cancel can abort the request in flight, and NetTask then reports the resulting IOException
 * as an interruption.
 */
package com.sankuai.common.net;

import android.app.Application;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.sankuai.common.util.IoUtils;
import com.sankuai.common.util.NetworkInitializer;
import com.sankuai.common.net.exception.MTConnectException;
import com.sankuai.common.net.exception.MTTimeoutException;
import com.sankuai.common.net.interceptor.ProgressInterceptor.ProgressEvent;
import com.sankuai.common.net.interceptor.ProgressInterceptor.ProgressListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import roboguice.util.Ln;
import roboguice.util.SafeAsyncTask;

public abstract class NetAsyncTask<T> extends SafeAsyncTask<T> {
	/**
	 * These fields are set by static injection and must be filled before any task is constructed,
	 * because the constructor passes them to NetworkInitializer.
	 */
	@Inject protected static HttpClient sClient;
    @Inject protected static Application sApplication;
    /**
     * Base url prepended to urls starting with "/"; used as the url when none is given.
     */
    public static String BASE_URL = "";
	
	protected HttpUriRequest mRequest;
	protected String mUrl;
	protected String[] mParams;
	protected TaskListener<T> mListener;
	private ProgressListener mProgressListener;

    protected Convertor<T> mConvertor;

	public NetAsyncTask() {
		NetworkInitializer.initialize(sApplication, sClient);
	}
	
	public NetAsyncTask(String url) {
		this();
		setUrl(url);
	}
	
	public NetAsyncTask(String url, String[] params) {
		this();
		setUrl(url);
		setParams(params);
	}

    public NetAsyncTask<T> setConvertor(Convertor<T> convertor){
        this.mConvertor=convertor;
        return this;
    }
    /**
     * Resolves the url against BASE_URL. Null or empty becomes BASE_URL itself, a value starting
     * with / is appended to it, and anything else is kept as is. With BASE_URL B, /list becomes
     * B/list.
     */
    public NetAsyncTask<T> setUrl(String url) {
		this.mUrl = url;
		final String host = BASE_URL;
		if (TextUtils.isEmpty(this.mUrl)) {
			this.mUrl = host;
		} else if (mUrl.startsWith("/")) {
			this.mUrl = host + mUrl;
		}
		return this;
	}
	
	public NetAsyncTask<T> setParams(String[] params) {
		mParams = params;
		return this;
	}
	
	public NetAsyncTask<T> setListener(TaskListener<T> listener) {
		mListener = listener;
		return this;
	}
	
	public NetAsyncTask<T> setProgressListener(ProgressListener listener) {
		mProgressListener = listener;
		return this;
	}
	
	protected abstract HttpUriRequest getRequest() throws URISyntaxException;
	
	protected InputStream getInputStream(final HttpResponse response) throws IOException {
		return response.getEntity().getContent();
	}
	
	protected HttpContext getHttpContext() {
		HttpContext context = new BasicHttpContext();
		// Progress attributes go into the per-request context only when a listener is set: the
		// listener under progress and the long 50 under gap.
		if (mProgressListener != null) {
			context.setAttribute("progress", mProgressListener);
			context.setAttribute("gap", 50L);
		}
		return context;
	}
	
	protected HttpResponse getResponse() {
		try {
		// Stored in the field before execution so that cancel can abort it from another thread.
		mRequest = getRequest();
		Ln.d("----------"+mUrl);
		if (mProgressListener != null) {
			mProgressListener.updateProgress(new ProgressEvent());
		}
		try {
			// Unknown hosts and refused connections become MTConnectException, and connect or
			// socket timeouts become MTTimeoutException. Anything else, including a
			// URISyntaxException from getRequest, is rethrown unchanged by the outer catch.
			return sClient.execute(mRequest, getHttpContext());
        } catch (final UnknownHostException e) {
            throw new MTConnectException(e.getMessage());
        } catch (final HttpHostConnectException e) {
        	throw new MTConnectException(e.getMessage());
        } catch (final ConnectTimeoutException e) {
            throw new MTTimeoutException(e.getMessage());
        } catch (final SocketTimeoutException e) {
            throw new MTTimeoutException(e.getMessage());
        }
		} catch (Throwable e) {
			throw rethrowUnchecked(e);
		}
	}
	
	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		// Aborting first makes a blocked execute or read fail. When there is no future yet, cancel
		// reports true.
		if (mayInterruptIfRunning && mRequest != null) {
			mRequest.abort();
		}
		return future != null ? future.cancel(mayInterruptIfRunning) : true;
	}
	
	@Override
	protected void onException(Exception e) {
		if (mListener != null) {
			mListener.onException(e);
		}
	}
	
	@Override
	protected void onFinally() {
		if (mListener != null) {
			mListener.onFinally();
		}
	}
	
	@Override
	protected void onPreExecute() {
		if (mListener != null) {
			mListener.onPreExcute();
		}
	}

	/**
	 * Passes the interruption to the listener, or falls back to the default handling.
	 */
	@Override
	protected void onInterrupted(Exception e) {
		if (mListener != null) {
			mListener.onInterrupted(e);
		} else {
			super.onInterrupted(e);
		}
	}
	
	@Override
	protected void onSuccess(T result) throws Exception {
		if (mListener != null) {
			mListener.onSuccess(result);
		} else {
			super.onSuccess(result);
		}
	}
	
	@Override
	public T call() throws Exception {
		// mConvertor must be set before the task runs, since it is used without a null check.
		final HttpResponse response = getResponse();
		InputStream is=null;
		try {
            is=getInputStream(response);
            return mConvertor.convert(is);

		} finally {
            IoUtils.closeQuietly(is);
            // Consuming the rest of the entity is skipped once the request has been aborted.
            if (mRequest != null && !mRequest.isAborted()) {
				response.getEntity().consumeContent();
			}
		}
	}
	
	static class NetTask<T> extends Task<T> {
		public NetTask(SafeAsyncTask<T> parent) {
			super(parent);
		}
		
		@Override
		protected void doException(Exception e) throws Exception {
			// An IOException seen after mRequest was aborted is replaced by an
			// InterruptedIOException, so the base Task can treat it as an interruption.
			if (e instanceof IOException) {
				HttpUriRequest request = ((NetAsyncTask<T>)parent).mRequest;
				if (request != null && request.isAborted()) {
					e = new InterruptedIOException();
				}
			}
			super.doException(e);
		}
		
	}
	
	@Override
	protected Task<T> newTask() {
		return new NetTask<T>(this);
	}
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable exThe) throws T {
        throw (T) exThe;
    }
}
