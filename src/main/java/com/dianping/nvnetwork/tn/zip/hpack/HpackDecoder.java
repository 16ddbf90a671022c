/*
 * Decodes one HPACK header block per call into a JSON string and records the block's encoded and
 * decoded sizes for the next statistic read, which hands them out once and resets them to zero.
 * Both methods are synchronized because the shared decoder's dynamic table changes with each
 * block, so blocks must go in one at a time, in the order the peer encoded them.
 */
package com.dianping.nvnetwork.tn.zip.hpack;

import com.dianping.nvnetwork.tn.TNCompressMockManager;
import com.dianping.nvnetwork.tn.zip.HeaderDecoder;
import com.dianping.nvnetwork.tn.zip.ZipStatisticEntry;
import com.twitter.hpack.Decoder;
import com.twitter.hpack.HeaderListener;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads an HPACK header block into the header JSON of the tunnel: a pseudo field ":x" becomes
 * the key "x", the other fields go under "h". One decoder keeps its dynamic table across the
 * frames of one connection.
 */
public class HpackDecoder implements HeaderDecoder {
    private static final int MAX_HEADER_SIZE = 64 * 1024;
    private static final int TABLE_SIZE = 4096;

    private final Decoder decoder = new Decoder(MAX_HEADER_SIZE, TABLE_SIZE);
    private int inputSize;
    private int outputSize;

    @Override
    public synchronized String decode(int extension, boolean isUdp, byte[] data) throws Exception {
        // This check runs outside the try, so whatever it throws reaches the caller unwrapped.
        TNCompressMockManager.getInstance().checkHpackDecode();
        final JSONObject json = new JSONObject();
        final JSONObject headers = new JSONObject();
        final int[] size = new int[1];
        try {
            decoder.decode(new ByteArrayInputStream(data), new HeaderListener() {
                @Override
                public void addHeader(byte[] name, byte[] value, boolean sensitive) {
                    String n = new String(name, StandardCharsets.UTF_8);
                    String v = new String(value, StandardCharsets.UTF_8);
                    // Counts raw name and value bytes: ":c"="200" plus "content-type"="text/plain"
                    // gives 2+3+12+10 = 27, with c at the top level and content-type under h.
                    size[0] += name.length + value.length;
                    try {
                        if (n.startsWith(":")) {
                            json.put(n.substring(1), v);
                        } else {
                            headers.put(n, v);
                        }
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
            // A true result means the library dropped fields past MAX_HEADER_SIZE, so a truncated
            // block is refused instead of returned.
            if (decoder.endHeaderBlock()) {
                throw new HpackDecodingException("hpack header block too large");
            }
            json.put("h", headers);
        } catch (HpackDecodingException e) {
            throw e;
        } catch (Exception e) {
            throw new HpackDecodingException("hpack decode failed: " + e);
        }
        // Sizes are stored only after a successful decode, so a failed block leaves the previous
        // pair in place.
        inputSize = data.length;
        outputSize = size[0];
        return json.toString();
    }

    @Override
    public synchronized ZipStatisticEntry collectStatistic() {
        ZipStatisticEntry entry = new ZipStatisticEntry(inputSize, outputSize);
        inputSize = 0;
        outputSize = 0;
        return entry;
    }
}
