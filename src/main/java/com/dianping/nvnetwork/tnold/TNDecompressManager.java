/*
 * Picks the header and body decoders for each incoming frame from a numeric type and remembers the
 * latest choice. After a decompression error it falls back to the defaults. The default and secure
 * decoders are static, so every instance shares them, while the compact header decoder is created
 * per instance. The body-size limit and gzip setting are copied from the tunnel config once, at
 * construction.
 */
package com.dianping.nvnetwork.tnold;

import com.dianping.nvnetwork.tnold.zip.BodyDecoder;
import com.dianping.nvnetwork.tnold.zip.DecoderFactory;
import com.dianping.nvnetwork.tnold.zip.HeaderDecoder;
import com.dianping.nvtunnelkit.logger.LogTagUtils;

public class TNDecompressManager<C extends TNBaseConnection> {

    private final static String TAG = LogTagUtils.buildTag("TNDecompressManager");

    private final static HeaderDecoder defaultHeaderDecoder = DecoderFactory.createHeaderDecoder(-1);

    private final static BodyDecoder defaultBodyDecoder = DecoderFactory.createBodyDecoder(-1);

    private final static HeaderDecoder secureHeaderDecoder = DecoderFactory.createHeaderDecoder(2);

    private final static BodyDecoder secureBodyDecoder = DecoderFactory.createBodyDecoder(2);

    private final HeaderDecoder compactHeaderDecoder;

    private HeaderDecoder currentHeaderDecoder;

    private BodyDecoder currentBodyDecoder;

    private boolean gzipEnabled;

    private final int maxBodySize;

    private TNTunnel<C> tunnel;

    TNDecompressManager(TNTunnel<C> tn) {
        this.tunnel = tn;
        this.maxBodySize = tn.getTunnelConfig().maxBodySize;
        this.gzipEnabled = tn.getTunnelConfig().gzipEnabled;
        compactHeaderDecoder = DecoderFactory.createHeaderDecoder(3);
    }

    /**
     * Notifies the tunnel first, then drops back to the default decoders, so the next frame does
     * not start from the decoders chosen before the failure.
     */
    void resetDecoders(Exception t) {
        this.tunnel.onDecompressError();
        this.currentHeaderDecoder = defaultHeaderDecoder;
        this.currentBodyDecoder = defaultBodyDecoder;
    }

    /**
     * Types 1 and 2 map to the secure decoder; 3, 4 and 104 map to the compact one. Any other
     * value, negatives included, gets the default. The choice is also stored in
     * currentHeaderDecoder.
     */
    HeaderDecoder selectHeaderDecoder(int type) {
        switch (type) {
            case 1:
            case 2:
                currentHeaderDecoder = secureHeaderDecoder;
                break;
            case 3:
            case 4:
                currentHeaderDecoder = compactHeaderDecoder;
                break;
            case 104:
                currentHeaderDecoder = compactHeaderDecoder;
                break;
            default:
                currentHeaderDecoder = defaultHeaderDecoder;
                break;
        }
        return currentHeaderDecoder;
    }

    /**
     * The body mapping differs from the header one: only types 2, 4 and 5 get the secure decoder.
     * So type 1 pairs a secure header decoder with the default body decoder, and type 3 pairs the
     * compact header decoder with the default body decoder.
     */
    BodyDecoder selectBodyDecoder(int type) {
        switch (type) {
            case 2:
                currentBodyDecoder = secureBodyDecoder;
                break;
            case 4:
            case 5:
                currentBodyDecoder = secureBodyDecoder;
                break;
            default:
                currentBodyDecoder = defaultBodyDecoder;
                break;
        }
        return currentBodyDecoder;
    }

    public TNTunnel<C> getTunnel() {
        return tunnel;
    }

}
