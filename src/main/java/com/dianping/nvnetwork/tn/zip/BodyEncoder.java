/*
 * Contract for producing a request body's bytes, with size statistics.
 */
package com.dianping.nvnetwork.tn.zip;

import com.dianping.nvnetwork.TNRequest;

public interface BodyEncoder {
    public byte[] encode(TNRequest request, boolean isUdp) throws Exception;

    public ZipStatisticEntry collectStatistic();
}
