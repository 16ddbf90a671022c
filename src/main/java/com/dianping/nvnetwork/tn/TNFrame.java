/*
 * Holds one tunnel frame in memory and serialises it. A frame has a type, an extension byte, a
 * flag byte, a stream id, and optional header and body parts, and each length is kept both as an
 * int and as varint-encoded bytes. The Builder sets the varint bytes together with each int and,
 * on build, empties whichever parts the flag says the frame does not carry. toByteBuffer then
 * writes the fields in the same order the parser reads a data frame.
 */
package com.dianping.nvnetwork.tn;

import com.dianping.nvnetwork.TNUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class TNFrame {
    // ping frame.
    public static final int TYPE_PING = 0x0;
    // reserved frame.
    public static final int TYPE_RESERVED = 0x1;
    // data frame.
    public static final int TYPE_DATA = 0x2;
    // ack frame.
    public static final int TYPE_ACK = 0x3;

    // header and body with GZIP
    public static final byte FLAG_HEADER_GZIP_BODY_GZIP = 0x2;
    // header with HPACK, body without GZIP
    public static final byte FLAG_HEADER_HPACK_BODY_NO = 0x3;
    // header with HPACK, body with GZIP
    public static final byte FLAG_HEADER_HPACK_BODY_GZIP = 0x4;
    // header without GZIP, body with GZIP.
    public static final byte FLAG_HEADER_NO_BODY_GZIP = 0x5;
    /**
     * The frame carries both a header and a body part; build keeps both.
     */
    public static final byte FLAG_HEADER_BODY_SPLIT = 0x6;


    public byte type;
    public byte extension;
    public byte flag;

    public ByteBuffer headerBuffer;
    public ByteBuffer bodyBuffer;
    /**
     * Neither priority nor the int lengths are written by toByteBuffer; only the varint bytes and
     * the buffers' contents are emitted.
     */
    public byte priority;
    public int streamId;
    public int headerLength;
    public int bodyLength;

    /**
     * Varint encodings set by the Builder's setters; toByteBuffer emits these bytes, not the int
     * fields.
     */
    public byte[] streamIdBytes;
    public byte[] headerLengthBytes;
    public byte[] bodyLengthBytes;

    /**
     * Shared empty placeholders that build puts in place of parts the flag leaves out.
     */
    public static final byte[] EMPTY_BYTES = new byte[0];
    public final static ByteBuffer EMPTY_BUFFER = ByteBuffer.allocate(0);

    public TNFrame() {
    }

    /**
     * Copies field references, so buffers and byte arrays are shared with the builder rather than
     * duplicated.
     */
    public TNFrame(Builder builder) {
        this.type = builder.type;
        this.extension = builder.extension;
        this.flag = builder.flag;
        this.priority = builder.priority;
        this.streamId = builder.streamId;
        this.streamIdBytes = builder.streamIdBytes;
        this.headerLength = builder.headerLength;
        this.headerLengthBytes = builder.headerLengthBytes;
        this.headerBuffer = builder.headerBuffer;
        this.bodyLength = builder.bodyLength;
        this.bodyLengthBytes = builder.bodyLengthBytes;
        this.bodyBuffer = builder.bodyBuffer;
    }

    /**
     * Writes type, extension and flag, then the stream id, header length and body length varints,
     * then the header and body bytes, and flips the result so it reads from position 0. Each
     * part's whole backing array is used regardless of position and limit, so the parts must be
     * array-backed, sized exactly and non-null. Example: flag 5 with a 10-byte header gives 3 +
     * stream id bytes + header length bytes + 10 bytes, with no body fields.
     */
    static ByteBuffer toByteBuffer(TNFrame frame) {
        if (frame == null) {
            // A null frame serialises to an empty buffer rather than failing.
            return ByteBuffer.allocate(0);
        }

        byte[] headBuffer = frame.headerBuffer.array();
        byte[] bodyBuffer = frame.bodyBuffer.array();
        ByteBuffer buffer = ByteBuffer.allocate(3 + frame.streamIdBytes.length + frame.headerLengthBytes.length + frame.bodyLengthBytes.length + headBuffer.length + bodyBuffer.length);
        buffer.put(frame.type).put(frame.extension).put(frame.flag);
        buffer.put(frame.streamIdBytes).put(frame.headerLengthBytes).put(frame.bodyLengthBytes);
        buffer.put(headBuffer).put(bodyBuffer);
        ((Buffer) buffer).flip();
        return buffer;
    }

    public static final class Builder {
        byte type;
        byte extension;
        byte flag;
        byte priority;
        int streamId;
        byte[] streamIdBytes;
        int headerLength;
        byte[] headerLengthBytes;
        ByteBuffer headerBuffer;
        int bodyLength;
        byte[] bodyLengthBytes;
        ByteBuffer bodyBuffer;

        public Builder() {
        }

        /**
         * Starts from an existing frame so a copy can be changed field by field; the buffers stay
         * shared with that frame.
         */
        public Builder(TNFrame frame) {
            this.type = frame.type;
            this.extension = frame.extension;
            this.flag = frame.flag;
            this.priority = frame.priority;
            this.streamId = frame.streamId;
            this.streamIdBytes = frame.streamIdBytes;
            this.headerLength = frame.headerLength;
            this.headerLengthBytes = frame.headerLengthBytes;
            this.headerBuffer = frame.headerBuffer;
            this.bodyLength = frame.bodyLength;
            this.bodyLengthBytes = frame.bodyLengthBytes;
            this.bodyBuffer = frame.bodyBuffer;
        }

        Builder setType(byte type) {
            this.type = type;
            return this;
        }

        Builder setExtension(byte extension) {
            this.extension = extension;
            return this;
        }

        Builder setFlag(byte flag) {
            this.flag = flag;
            return this;
        }

        /**
         * Sets the int and its varint bytes together so the two match; setHeaderLength and
         * setBodyLength do the same.
         */
        Builder setStreamId(int streamId) {
            this.streamId = streamId;
            this.streamIdBytes = TNUtils.encodeVarint(streamId);
            return this;
        }

        Builder setHeaderLength(int headerLength) {
            this.headerLength = headerLength;
            this.headerLengthBytes = TNUtils.encodeVarint(headerLength);
            return this;
        }

        /**
         * Replaces only the encoded bytes; headerLength keeps its earlier value, so the int and
         * the bytes can disagree after this call. setBodyLengthBytes behaves the same way.
         */
        Builder setHeaderLengthBytes(byte[] headerLengthBytes) {
            this.headerLengthBytes = headerLengthBytes;
            return this;
        }

        Builder setHeaderBuffer(ByteBuffer headerBuffer) {
            this.headerBuffer = headerBuffer;
            return this;
        }

        Builder setBodyLength(int bodyLength) {
            this.bodyLength = bodyLength;
            this.bodyLengthBytes = TNUtils.encodeVarint(bodyLength);
            return this;
        }

        Builder setBodyLengthBytes(byte[] bodyLengthBytes) {
            this.bodyLengthBytes = bodyLengthBytes;
            return this;
        }

        Builder setBodyBuffer(ByteBuffer bodyBuffer) {
            this.bodyBuffer = bodyBuffer;
            return this;
        }

        /**
         * Flags 2 and 3 drop the header, 4 and 5 drop the body, 6 keeps both, and any other flag,
         * including the default 0, drops both. The builder's own fields are cleared, so reusing it
         * after build keeps the emptied parts.
         */
        public TNFrame build() {
            switch (this.flag) {
                case FLAG_HEADER_HPACK_BODY_NO: // no header part
                case FLAG_HEADER_GZIP_BODY_GZIP:
                    this.headerLengthBytes = TNFrame.EMPTY_BYTES;
                    this.headerBuffer = TNFrame.EMPTY_BUFFER;
                    break;
                case FLAG_HEADER_NO_BODY_GZIP: // no body part
                case FLAG_HEADER_HPACK_BODY_GZIP:
                    this.bodyLengthBytes = TNFrame.EMPTY_BYTES;
                    this.bodyBuffer = TNFrame.EMPTY_BUFFER;
                    break;
                case FLAG_HEADER_BODY_SPLIT:
                    break;
                default:
                    this.headerLengthBytes = TNFrame.EMPTY_BYTES;
                    this.bodyLengthBytes = TNFrame.EMPTY_BYTES;
                    this.headerBuffer = TNFrame.EMPTY_BUFFER;
                    this.bodyBuffer = TNFrame.EMPTY_BUFFER;
                    break;
            }
            return new TNFrame(this);
        }

    }
}
