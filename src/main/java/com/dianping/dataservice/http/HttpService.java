package com.dianping.dataservice.http;

import com.dianping.dataservice.DataService;

/**
 * Runs HTTP requests.
 */
public interface HttpService extends DataService<HttpRequest, HttpResponse> {
}
