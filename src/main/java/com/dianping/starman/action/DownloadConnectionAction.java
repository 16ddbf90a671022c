/*
 * Wraps a connection behind one interface. Callers set the method, headers and proxy, then call
 * connect to get a Connected result that exposes the status code, body stream and headers, plus
 * resumable, success and redirect checks. A Factory creates one connection per URI.
 */
package com.dianping.starman.action;

import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.util.List;
import java.util.Map;

public interface DownloadConnectionAction {
	void disconnect();
	void setMethod(String method);
	void setHeader(String field,String newValue);
	void setHeaders(String field,List<String> newValue);
	void setProxy(Proxy proxy);
	Connected connect()throws Exception;
	public interface Connected {
		int getResponseCode() throws IOException;
		InputStream getInputStream()throws IOException;
		Map<String, List<String>> getHeaderFields();
		boolean isResumable();
		boolean isSuccessful();
		boolean isRedirect();
	}
	public interface Factory {
		DownloadConnectionAction create(String uri) throws IOException;
	}
}
