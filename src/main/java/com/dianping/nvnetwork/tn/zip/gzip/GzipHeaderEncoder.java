/*
 * Packs a request's method, headers, url and id into a JSON object under the keys "m", "h", "u"
 * and "i", then gzips its text.
 */
package com.dianping.nvnetwork.tn.zip.gzip;

import com.dianping.nvnetwork.TNRequest;
import com.dianping.nvnetwork.tn.zip.HeaderEncoder;
import com.dianping.nvnetwork.tn.zip.ZipStatisticEntry;
import com.dianping.nvnetwork.tn.zip.ZipUtil;

import org.json.JSONObject;

public final class GzipHeaderEncoder implements HeaderEncoder {

    public byte[] encode(TNRequest requestBody, boolean isUdp) throws Exception {
        if (requestBody == null) {
            // A null request gives an empty array, not an exception.
            return new byte[0];
        }
        try {
            ZipUtil.prepareHeaderRequest(requestBody);
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("m", requestBody.method);
            // Missing headers become an empty object, so the "h" key is always present.
            jsonRequest.put("h", requestBody.headers == null ? new JSONObject() : requestBody.headers);
            jsonRequest.put("u", requestBody.url);
            jsonRequest.put("i", requestBody.id);
            // The text is turned into bytes in the platform default charset, and any failure
            // becomes the shared header encode exception.
            return GzipUtil.compress(jsonRequest.toString().getBytes());
        } catch (Exception e) {
            throw GzipUtil.HEADER_ENCODE_EXCEPTION;
        }
    }

    public ZipStatisticEntry collectStatistic() {
        return ZipUtil.EMPTY_STATISTIC;
    }
}
