/*
 * Picks a header decoder and a body decoder from one zip flag, making each choice on its own and
 * returning a new instance per call.
 */
package com.dianping.nvnetwork.tn.zip;

import com.dianping.nvnetwork.tn.zip.gzip.GzipBodyDecoder;
import com.dianping.nvnetwork.tn.zip.gzip.GzipHeaderDecoder;
import com.dianping.nvnetwork.tn.zip.hpack.HpackDecoder;
import com.dianping.nvnetwork.tn.zip.none.NoneBodyDecoder;
import com.dianping.nvnetwork.tn.zip.none.NoneHeaderDecoder;

public class DecoderFactory {
    public static HeaderDecoder createHeaderDecoder(int zipFlag) {
        HeaderDecoder headerDecoder;
        // Flags 1 and 2 give gzip headers and flags 3 and 4 give HPACK; any other value, including
        // 0, gives the no-compression decoder.
        switch (zipFlag) {
            case 1:
            case 2:
                headerDecoder = new GzipHeaderDecoder();
                break;
            case 3:
            case 4:
                headerDecoder = new HpackDecoder();
                break;
            default:
                // none
                headerDecoder = new NoneHeaderDecoder();
        }
        return headerDecoder;
    }

    /**
     * Gzip bodies use flags 2, 4 and 5, so flag 4 pairs HPACK headers with a gzip body, and flag 1
     * pairs gzip headers with a plain body.
     */
    public static BodyDecoder createBodyDecoder(int zipFlag) {
        switch (zipFlag) {
            case 2:
            case 4:
            case 5:
                return new GzipBodyDecoder();
            default:
                // none
                return new NoneBodyDecoder();
        }
    }
}
