package com.dianping.nvnetwork.tnold.zip;

import com.dianping.nvnetwork.tn.zip.ZipStatisticEntry;

/**
 * Decodes a body received over the old tunnel protocol.
 */
public interface BodyDecoder {
    byte[] decode(int before, boolean isZip, byte[] data) throws Exception;

    ZipStatisticEntry getStatisticEntry();
}
