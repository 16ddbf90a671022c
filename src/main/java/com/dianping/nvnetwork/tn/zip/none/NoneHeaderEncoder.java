/*
 * Writes a request's method, headers, URL and id as plain JSON bytes, reporting zero sizes.
 */
package com.dianping.nvnetwork.tn.zip.none;

import com.dianping.nvnetwork.TNRequest;
import com.dianping.nvnetwork.tn.zip.HeaderEncoder;
import com.dianping.nvnetwork.tn.zip.ZipStatisticEntry;
import com.dianping.nvnetwork.tn.zip.ZipUtil;

import org.json.JSONObject;

/**
 * The request's header JSON (keys m, h, u, i), uncompressed.
 */
public class NoneHeaderEncoder implements HeaderEncoder {
    @Override
    public byte[] encode(TNRequest request, boolean isUdp) throws Exception {
        if (request == null) {
            // A null request yields the shared empty array without touching any field.
            return ZipUtil.EMPTY_BYTES;
        }
        // Gives the request empty headers and an id when they are missing, so the h and i keys get
        // values.
        ZipUtil.prepareHeaderRequest(request);
        JSONObject json = new JSONObject();
        json.put("m", request.method);
        json.put("h", request.headers);
        json.put("u", request.url);
        json.put("i", request.id);
        return json.toString().getBytes();
    }

    @Override
    public ZipStatisticEntry collectStatistic() {
        return ZipUtil.EMPTY_STATISTIC;
    }
}
