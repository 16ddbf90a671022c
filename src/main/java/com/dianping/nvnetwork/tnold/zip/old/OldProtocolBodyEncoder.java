/*
 * Supplies old-protocol request bodies as they are: encode returns the request's own body array,
 * with no compression whatever isZip says, and statistics are reported to ZipUtil's shared
 * old-protocol entry.
 */
package com.dianping.nvnetwork.tnold.zip.old;

import com.dianping.nvnetwork.TNRequest;
import com.dianping.nvnetwork.tnold.zip.BodyEncoder;
import com.dianping.nvnetwork.tn.zip.ZipStatisticEntry;
import com.dianping.nvnetwork.tnold.zip.ZipUtil;

public class OldProtocolBodyEncoder implements BodyEncoder {
    @Override
    public byte[] encode(TNRequest request, boolean isZip) throws Exception {
        return request.body;
    }

    @Override
    public ZipStatisticEntry getStatisticEntry() {
        return ZipUtil.oldProtocolEntry;
    }
}
