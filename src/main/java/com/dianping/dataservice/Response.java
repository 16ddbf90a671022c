package com.dianping.dataservice;

/**
 * A response of a request, return the extra object and data of a response.
 */
public interface Response {
    /**
     * get extra object of the response.
     *
     * @return extra object of the response, or {@code null} if no extra object exists.
     */
    Object getExtra();

    /**
     * get data for response.
     *
     * @return data object or null if no data is available
     */
    Object getData();
}
