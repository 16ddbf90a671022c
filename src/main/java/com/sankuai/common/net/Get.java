/*
 * A NetAsyncTask that sends an HTTP GET. The params, when present, are added to the URL as a
 * query, and the request asks for UTF-8 text and gzip bodies.
 */
package com.sankuai.common.net;

import common.util.UrlQueryUtils;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class Get<T> extends NetAsyncTask<T> {

	public Get() {
		super();
	}

	public Get(String url) {
		super(url);
	}

	public Get(String url, String[] params) {
		super(url, params);
	}

	@Override
	protected HttpUriRequest getRequest() throws URISyntaxException {
		// new URI throws URISyntaxException for a malformed URL, and getRequest passes it on to
		// its caller.
		HttpUriRequest request = new HttpGet(new URI(getFullUrl()));
		request.addHeader("Accept-Charset", "utf-8");
		request.addHeader("Accept-Encoding", "gzip");
		return request;
	}

	/**
	 * Params are appended to the url as a query string, as Delete does.
	 */
	protected String getFullUrl() {
		String fullUrl = mUrl;
		if (mParams != null && mParams.length > 0) {
			fullUrl = UrlQueryUtils.appendParams(fullUrl, mParams);
		}
		return fullUrl;
	}
}
