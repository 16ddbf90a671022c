/*
 * Turns old-protocol header bytes back into text, ignoring the length and the zip flag; statistics
 * are reported to ZipUtil's shared old-protocol entry.
 */
package com.dianping.nvnetwork.tnold.zip.old;

import com.dianping.nvnetwork.tnold.zip.HeaderDecoder;
import com.dianping.nvnetwork.tn.zip.ZipStatisticEntry;
import com.dianping.nvnetwork.tnold.zip.ZipUtil;

public class OldProtocolHeaderDecoder implements HeaderDecoder{

    @Override
    public String decode(int before, boolean isZip, byte[] headerBytes) throws Exception {
        // Null or zero-length input yields an empty string instead of an exception; other bytes
        // are decoded with the platform default charset by new String(byte[]).
        if (headerBytes != null && headerBytes.length != 0) {
            return new String(headerBytes);
        } else {
            return "";
        }
    }

    @Override
    public ZipStatisticEntry getStatisticEntry() {
        return ZipUtil.oldProtocolEntry;
    }
}
