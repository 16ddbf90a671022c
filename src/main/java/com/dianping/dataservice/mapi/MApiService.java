package com.dianping.dataservice.mapi;

import com.dianping.dataservice.DataService;

/**
 * Runs API requests.
 */
public interface MApiService extends DataService<MApiRequest, MApiResponse> {
}
