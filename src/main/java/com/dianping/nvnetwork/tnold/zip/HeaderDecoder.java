package com.dianping.nvnetwork.tnold.zip;

import com.dianping.nvnetwork.tn.zip.ZipStatisticEntry;

/**
 * Decodes a header received over the old tunnel protocol.
 */
public interface HeaderDecoder {
    String decode(int before, boolean isZip, byte[] data) throws Exception;

    ZipStatisticEntry getStatisticEntry();
}
