package com.dianping.dataservice;

/**
 * A request that can be execute by the {@link DataService} interface or
 * its descendants.
 */
public interface Request {
    /**
     * get the key of the request.
     *
     */
    String getKey();
}
