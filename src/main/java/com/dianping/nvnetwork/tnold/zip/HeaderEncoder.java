package com.dianping.nvnetwork.tnold.zip;

import com.dianping.nvnetwork.TNRequest;
import com.dianping.nvnetwork.tn.zip.ZipStatisticEntry;

/**
 * Encodes a request's header for the old tunnel protocol.
 */
public interface HeaderEncoder {
    String encode(TNRequest request, boolean isZip) throws Exception;

    ZipStatisticEntry getStatisticEntry();
}
