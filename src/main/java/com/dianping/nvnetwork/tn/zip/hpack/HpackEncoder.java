/*
 * Encodes a request's method, URL, id and headers as one HPACK block with a per-instance encoder,
 * and keeps the raw and encoded byte counts of the last request for collectStatistic, which hands
 * them out once and resets them to zero. Calls are synchronized because every field changes the
 * encoder's dynamic table, which the peer's decoder must follow in the same order.
 */
package com.dianping.nvnetwork.tn.zip.hpack;

import com.dianping.nvnetwork.TNRequest;
import com.dianping.nvnetwork.tn.TNCompressMockManager;
import com.dianping.nvnetwork.tn.zip.HeaderEncoder;
import com.dianping.nvnetwork.tn.zip.ZipStatisticEntry;
import com.dianping.nvnetwork.tn.zip.ZipUtil;
import com.twitter.hpack.Encoder;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * HPACK (RFC 7541) header block of a request: ":m" method, ":u" URL, ":i" id, then its headers.
 * One encoder keeps its dynamic table across the requests of one connection.
 */
public class HpackEncoder implements HeaderEncoder {
    private static final int TABLE_SIZE = 4096;

    private final Encoder encoder = new Encoder(TABLE_SIZE);
    private int inputSize;
    private int outputSize;

    @Override
    public synchronized byte[] encode(TNRequest request, boolean isUdp) throws Exception {
        if (request == null) {
            return ZipUtil.EMPTY_BYTES;
        }
        TNCompressMockManager.getInstance().checkHpackEncode();
        // Fills in empty headers and a missing id, so the header loop below never meets null
        // headers and the :i field has a value.
        ZipUtil.prepareHeaderRequest(request);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int in = field(out, ":m", request.method) + field(out, ":u", request.url) + field(out, ":i", request.id);
            Iterator<String> keys = request.headers.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                in += field(out, key.toLowerCase(), request.headers.getString(key));
            }
            inputSize = in;
            outputSize = out.size();
            return out.toByteArray();
        } catch (Exception e) {
            throw new HpackEncodingException("hpack encode failed: " + e);
        }
    }

    private int field(ByteArrayOutputStream out, String name, String value) throws Exception {
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        byte[] v = (value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
        encoder.encodeHeader(out, n, v, false);
        return n.length + v.length;
    }

    @Override
    public synchronized ZipStatisticEntry collectStatistic() {
        ZipStatisticEntry entry = new ZipStatisticEntry(inputSize, outputSize);
        inputSize = 0;
        outputSize = 0;
        return entry;
    }
}
