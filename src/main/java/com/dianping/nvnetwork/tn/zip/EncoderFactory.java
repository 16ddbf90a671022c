/*
 * Mirrors the decoder choice for outgoing data: the same flag values select the same gzip, HPACK
 * or no-compression scheme, and each call returns a new encoder.
 */
package com.dianping.nvnetwork.tn.zip;

import com.dianping.nvnetwork.tn.zip.gzip.GzipBodyEncoder;
import com.dianping.nvnetwork.tn.zip.gzip.GzipHeaderEncoder;
import com.dianping.nvnetwork.tn.zip.hpack.HpackEncoder;
import com.dianping.nvnetwork.tn.zip.none.NoneBodyEncoder;
import com.dianping.nvnetwork.tn.zip.none.NoneHeaderEncoder;

public class EncoderFactory {
    public static HeaderEncoder createHeaderEncoder(int zipFlag) {
        HeaderEncoder headerEncoder;
        // Unknown flags fall back to the no-compression header encoder rather than failing.
        switch (zipFlag) {
            case 1:
            case 2:
                headerEncoder = new GzipHeaderEncoder();
                break;
            case 3:
            case 4:
                headerEncoder = new HpackEncoder();
                break;
            default:
                headerEncoder = new NoneHeaderEncoder();
        }
        return headerEncoder;
    }

    public static BodyEncoder createBodyEncoder(int zipFlag) {
        // For example, flag 5 gives a plain header encoder and a gzip body encoder.
        switch (zipFlag) {
            case 2:
            case 4:
            case 5:
                return new GzipBodyEncoder();
            default:
                // none
                return new NoneBodyEncoder();
        }
    }
}
