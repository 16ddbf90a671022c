/*
 * Builds an Apache HTTP POST whose body is a UTF-8 url-encoded form made from the params array,
 * with mUrl used unchanged as the url.
 */
package com.sankuai.common.net;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class Post<T> extends NetAsyncTask<T> {
	
	public Post() {
		super();
	}

	public Post(String url, String[] params) {
		super(url, params);
	}
	
	public Post(String url) {
		super(url);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected HttpUriRequest getRequest() {
		try {
		final String fullUrl = mUrl;
		URI url = new URI(fullUrl);
		HttpEntityEnclosingRequestBase request = (HttpEntityEnclosingRequestBase) newHttpUriRequest(url);
		final List names;
		if (mParams != null) {
			names = new ArrayList(mParams.length);
			// params alternate name, value
			for (int i = 0; i < mParams.length - 1; i++) {
				names.add(new BasicNameValuePair(mParams[i], mParams[++i]));
			}
		} else {
			names = new ArrayList();
		}
		request.setEntity(new UrlEncodedFormEntity(names, HTTP.UTF_8));
		return request;
		} catch (Throwable e) {
			// Lets URISyntaxException and encoding errors escape even though getRequest declares
			// no checked exceptions.
			throw rethrowUnchecked(e);
		}
	}

	/**
	 * Subclasses may override this, but getRequest casts the result to
	 * HttpEntityEnclosingRequestBase, so it must return that kind of request.
	 */
	protected HttpUriRequest newHttpUriRequest(URI url) {
		HttpUriRequest request = new HttpPost(url);
		
		request.addHeader("Accept-Charset", "utf-8");
		request.addHeader("Accept-Encoding", "gzip");
		return request;
	}
	
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable exThe) throws T {
        throw (T) exThe;
    }
}
