/*
 * Builds an Apache HTTP DELETE request for the shared task machinery, putting any params into the
 * URL query, since this DELETE carries no body.
 */
package com.sankuai.common.net;

import common.util.UrlQueryUtils;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpUriRequest;

public class Delete<T> extends NetAsyncTask<T> {
	
	public Delete() {
		super();
	}

	public Delete(String url) {
		super(url);
	}
	
	public Delete(String url, String[] params) {
		super(url, params);
	}
	
	@Override
	protected HttpUriRequest getRequest() throws URISyntaxException {
		String fullUrl = getFullUrl();
		URI url = new URI(fullUrl);
		return newHttpUriRequest(url);
	}

	/**
	 * Appends params through UrlQueryUtils only when there is at least one; a null or empty array
	 * leaves mUrl as it is.
	 */
	protected String getFullUrl() {
		String fullUrl = mUrl;
		if (mParams != null && mParams.length > 0) {
			fullUrl = UrlQueryUtils.appendParams(fullUrl, mParams);
		}
		return fullUrl;
	}

	private HttpUriRequest newHttpUriRequest(URI url) {
		HttpUriRequest request = new HttpDelete(url);
		request.addHeader("Accept-Charset", "utf-8");
		request.addHeader("Accept-Encoding", "gzip");
		return request;
	}
}
