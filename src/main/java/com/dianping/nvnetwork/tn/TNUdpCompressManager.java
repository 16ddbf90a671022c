/*
 * Serializes a TNRequest into the bytes of one frame, with header and body produced by encoders
 * built for zip flag 0, which the factories map to their no-compression encoders.
 */
package com.dianping.nvnetwork.tn;

import com.dianping.nvnetwork.TNRequest;
import com.dianping.nvnetwork.tn.zip.BodyEncoder;
import com.dianping.nvnetwork.tn.zip.EncoderFactory;
import com.dianping.nvnetwork.tn.zip.HeaderEncoder;

import java.nio.ByteBuffer;

final class TNUdpCompressManager implements ProtocolDataGenerator {
    /**
     * Static, so every instance shares these two encoders.
     */
    private static HeaderEncoder headerEncoder = EncoderFactory.createHeaderEncoder(0);
    private static BodyEncoder bodyEncoder = EncoderFactory.createBodyEncoder(0);

    @Override
    public ByteBuffer generate(TNRequest request) throws Exception {
        return TNFrame.toByteBuffer(buildFrame(request));
    }

    private TNFrame buildFrame(TNRequest request) throws Exception {
        TNFrame.Builder frameBuilder = new TNFrame.Builder();
        frameBuilder.setType(request.type);
        frameBuilder.setFlag(request.flag);
        // The request id must be a decimal integer string; otherwise parseInt throws
        // NumberFormatException.
        frameBuilder.setStreamId(Integer.parseInt(request.id));
        byte[] header = headerEncoder.encode(request, false);
        byte[] body = bodyEncoder.encode(request, false);
        // Null output from either encoder becomes an empty array, so both lengths are 0 and both
        // buffers are non-null.
        if (header == null) {
            header = TNFrame.EMPTY_BYTES;
        }
        if (body == null) {
            body = TNFrame.EMPTY_BYTES;
        }
        // Read after both encoders have run, so any change an encoder makes to request.extension
        // reaches the frame.
        frameBuilder.setExtension(request.extension);
        frameBuilder.setHeaderLength(header.length);
        frameBuilder.setBodyLength(body.length);
        frameBuilder.setHeaderBuffer(ByteBuffer.wrap(header));
        frameBuilder.setBodyBuffer(ByteBuffer.wrap(body));
        return frameBuilder.build();
    }
}
