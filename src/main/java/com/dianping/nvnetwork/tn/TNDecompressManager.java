/*
 * Chooses header and body decoders from a frame's flag byte and runs them on behalf of one tunnel.
 * The plain and gzip decoders are static and shared by every manager, while the HPACK header
 * decoder is created per manager, so each tunnel keeps its own. decodeHeader and decodeBody
 * reselect a decoder on each call and pass along the decompressEnabled setting captured at
 * construction. onDecompressFailed reports failures to the tunnel.
 */
package com.dianping.nvnetwork.tn;

import com.dianping.nvnetwork.tn.zip.BodyDecoder;
import com.dianping.nvnetwork.tn.zip.DecoderFactory;
import com.dianping.nvnetwork.tn.zip.HeaderDecoder;
import com.dianping.nvtunnelkit.logger.LogTagUtils;
import com.dianping.nvtunnelkit.logger.Logger;

class TNDecompressManager<C extends TNBaseConnection> {
    private static final String logTag = LogTagUtils.buildTag("TNDecompressManager");

    private static final HeaderDecoder plainHeaderDecoder = DecoderFactory.createHeaderDecoder(-1);
    private static final BodyDecoder plainBodyDecoder = DecoderFactory.createBodyDecoder(-1);
    private static final HeaderDecoder gzipHeaderDecoder = DecoderFactory.createHeaderDecoder(2);
    private static final BodyDecoder gzipBodyDecoder = DecoderFactory.createBodyDecoder(2);

    private final HeaderDecoder hpackHeaderDecoder;
    private HeaderDecoder headerDecoder;
    private BodyDecoder bodyDecoder;
    private TNTunnel<C> tunnel;
    private boolean decompressEnabled;

    TNDecompressManager(TNTunnel<C> tunnel) {
        this.tunnel = tunnel;
        // Read once here; later changes to the tunnel config do not reach this manager.
        this.decompressEnabled = tunnel.getTunnelConfig().decompressEnabled;
        hpackHeaderDecoder = DecoderFactory.createHeaderDecoder(3);
    }

    /**
     * Logs the failure, lets the tunnel react, then points the current decoders at the plain ones;
     * the next select call replaces them again according to the flag.
     */
    void onDecompressFailed(Exception cause) {
        Logger.error(logTag, "decompress failed", cause);
        tunnel.handleDecompressFailure();
        headerDecoder = plainHeaderDecoder;
        bodyDecoder = plainBodyDecoder;
    }

    /**
     * Flags 3, 4 and the degraded 104 use HPACK; 1 and 2 use gzip; 5 and any other value read the
     * header as plain. Example: flag 4 gets the HPACK header decoder here and the gzip body
     * decoder in selectBodyDecoder.
     */
    HeaderDecoder selectHeaderDecoder(int flag) {
        switch (flag) {
            case TNFrame.FLAG_HEADER_HPACK_BODY_NO: // hpack
            case TNFrame.FLAG_HEADER_HPACK_BODY_GZIP:
                headerDecoder = hpackHeaderDecoder;
                break;
            case 1: // gzip
            case TNFrame.FLAG_HEADER_GZIP_BODY_GZIP:
                headerDecoder = gzipHeaderDecoder;
                break;
            case 104: // degraded hpack
                headerDecoder = hpackHeaderDecoder;
                break;
            case TNFrame.FLAG_HEADER_NO_BODY_GZIP: // plain
            default:
                headerDecoder = plainHeaderDecoder;
                break;
        }
        return headerDecoder;
    }

    /**
     * Flags 2, 4 and 5 carry a gzip body; 1, 3, 104 and any other value use the plain decoder.
     */
    BodyDecoder selectBodyDecoder(int flag) {
        switch (flag) {
            case TNFrame.FLAG_HEADER_GZIP_BODY_GZIP: // gzip
            case TNFrame.FLAG_HEADER_HPACK_BODY_GZIP:
            case TNFrame.FLAG_HEADER_NO_BODY_GZIP:
                bodyDecoder = gzipBodyDecoder;
                break;
            case 1: // plain
            case TNFrame.FLAG_HEADER_HPACK_BODY_NO:
            default:
                bodyDecoder = plainBodyDecoder;
                break;
        }
        return bodyDecoder;
    }

    byte[] decodeBody(byte flag, byte[] body) throws Exception {
        return selectBodyDecoder(flag).decode(flag, decompressEnabled, body);
    }

    String decodeHeader(byte flag, byte[] header) throws Exception {
        return selectHeaderDecoder(flag).decode(flag, decompressEnabled, header);
    }

}
