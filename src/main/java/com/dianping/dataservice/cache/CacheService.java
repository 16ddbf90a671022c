package com.dianping.dataservice.cache;

import com.dianping.dataservice.DataService;
import com.dianping.dataservice.Request;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.http.HttpResponse;

/**
 * DataService interface for Caching data persistently in the disk.
 *
 */
public interface CacheService extends DataService<HttpRequest, HttpResponse>
{
	/**
	 * Remove the cache corresponding to the request.
	 */
	void remove(Request req);
	
	/**
	 * Remove all cache entries.
	 * 
	 */
	void clear();

	/**
	 * Put the response data corresponding to the request, with the specified time.
	 */
	boolean put(Request req, HttpResponse resp, long expiration);

	/**
	 * Change the time of present entry corresponding to the req.
	 */
	boolean touch(Request req, long expiration);
}
