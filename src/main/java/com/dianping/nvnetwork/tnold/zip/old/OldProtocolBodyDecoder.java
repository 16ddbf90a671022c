/*
 * Passes old-protocol response bodies through unchanged: decode ignores the length and the zip
 * flag and returns the given array itself, while statistics are reported to ZipUtil's shared
 * old-protocol entry.
 */
package com.dianping.nvnetwork.tnold.zip.old;

import com.dianping.nvnetwork.tnold.zip.BodyDecoder;
import com.dianping.nvnetwork.tn.zip.ZipStatisticEntry;
import com.dianping.nvnetwork.tnold.zip.ZipUtil;

public class OldProtocolBodyDecoder implements BodyDecoder {

    @Override
    public byte[] decode(int before, boolean isZip, byte[] cryptedBytes) throws Exception {
        return cryptedBytes;
    }

    @Override
    public ZipStatisticEntry getStatisticEntry() {
        return ZipUtil.oldProtocolEntry;
    }
}
