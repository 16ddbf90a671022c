package com.dianping.nvnetwork.tnold.zip;

import com.dianping.nvnetwork.TNRequest;
import com.dianping.nvnetwork.tn.zip.ZipStatisticEntry;

/**
 * Encodes a request's body for the old tunnel protocol.
 */
public interface BodyEncoder {
    byte[] encode(TNRequest request, boolean isZip) throws Exception;

    ZipStatisticEntry getStatisticEntry();
}
