/*
 * Incremental decoder that turns binary packages into TNFrame objects, keeping one parser per
 * channel. A frame may be split across packages, so each Parser is a state machine whose flags
 * record which fields are already read and whose varint buffer holds a partly read number. parse
 * resumes where the last package stopped and may finish several frames from one package. Completed
 * frames wait in a per-channel queue until drained via getFrames. releaseParser clears that queue
 * and drops the parser only when it is between frames.
 */
package com.dianping.nvnetwork.tn;

import com.dianping.nvbinarytunnel.BinaryRPackage;
import com.dianping.nvnetwork.TNUtils;
import com.dianping.nvtunnelkit.logger.LogTagUtils;
import com.dianping.nvtunnelkit.logger.Logger;
import com.dianping.nvtunnelkit.utils.IOUtils;

import java.io.ByteArrayOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class TNFrameParser {
    private final static String logTag = LogTagUtils.buildTag("TNFrameParser");

    /**
     * Keyed by channel so partial frames on different channels never mix; an entry stays until
     * releaseParser removes it.
     */
    private final Map<Integer, Parser> parsers = new HashMap<>();

    /*package*/ void parsePackage(BinaryRPackage brp, int channel) throws Exception {
        // A channel's parser is created on its first package and reused afterwards, so its partial
        // state carries over to the next package.
        Parser parser;
        if (parsers.containsKey(channel)) {
            parser = parsers.get(channel);
        } else {
            parser = new Parser();
            parsers.put(channel, parser);
        }
        parser.parse(brp);
    }

    /*package*/ Queue<TNFrame> getFrames(int channel) {

        // parsePackage must have run for this channel first; an unknown channel gives a null
        // parser and a NullPointerException. The live queue is returned, so callers drain it in
        // place.
        Parser parser = parsers.get(channel);
        return parser.getFrames();
    }

    /*package*/ void releaseParser(int channelId) {
        Parser parser = parsers.get(channelId);
        if (parser == null) {
            return;
        }
        // Queued frames are dropped even when the parser itself is kept.
        parser.frames.clear();
        // A parser in the middle of a frame is kept, so the next package can finish that frame.
        if (!parser.started) {
            parsers.remove(channelId);
        }
    }

    /**
     * One flag per frame field: each step runs only while its flag is unset and input remains, so
     * calling parse with the next package continues from the first unread field.
     */
    static class Parser {
        private boolean started;
        private boolean priorityRead;
        private boolean extensionRead;
        private boolean flagRead;
        private boolean streamIdRead;
        private boolean headerLengthRead;
        private boolean bodyLengthRead;
        private boolean headerDone;
        private boolean bodyDone;
        private boolean frameReady;

        private boolean varintComplete;
        /**
         * Collects varint bytes across package boundaries until the terminating byte arrives; it
         * is reset after each decoded value.
         */
        private ByteArrayOutputStream varintBuffer;
        private TNFrame currentFrame;
        /**
         * Completed frames in arrival order; reset leaves this queue alone.
         */
        private final Queue<TNFrame> frames;


        Parser() {
            this.frames = new LinkedList<>();
            this.varintBuffer = new ByteArrayOutputStream();
            this.reset();
        }

        /**
         * Each pass starts a frame if none is in progress, feeds the input to the ack or data
         * routine, and queues the frame once it is ready. The loop repeats while bytes remain, so
         * one package can yield several frames. Only types 0, 2 and 3 are accepted; any other type
         * byte throws.
         */
        void parse(BinaryRPackage brp) throws Exception {

            ByteBuffer in = brp.getBuffer();
            do {
                if (!started && in.hasRemaining()) {
                    int type = in.get() & 0xFF;
                    if (type == TNFrame.TYPE_PING) {
                        Logger.debug(logTag, "ping frame");
                        //ping
                        currentFrame = new TNFrame();
                        currentFrame.type = TNFrame.TYPE_PING;
                        // A ping has no further fields and never sets started, so it is queued in
                        // this same pass.
                        frameReady = true;
                    } else if (type == TNFrame.TYPE_ACK) {
                        Logger.debug(logTag, "ack frame");
                        //ack
                        currentFrame = new TNFrame();
                        currentFrame.type = TNFrame.TYPE_ACK;
                        started = true;
                    } else if (type == TNFrame.TYPE_DATA) {
                        Logger.debug(logTag, "data frame");
                        //data
                        currentFrame = new TNFrame();
                        currentFrame.type = TNFrame.TYPE_DATA;
                        started = true;
                    } else {
                        throw new Exception("Unexpected frame type: " + type);
                    }
                }

                if (currentFrame.type == TNFrame.TYPE_ACK) {
                    parseAck(in);
                } else if (currentFrame.type == TNFrame.TYPE_DATA) {
                    parseData(in);
                }

                if (frameReady) {
                    frames.add(currentFrame);
                    // Clears the field flags and the current frame so the next byte is read as a
                    // new frame type.
                    reset();//初始化
                }
            } while (in.hasRemaining());
        }

        /**
         * An ack is a stream id varint followed by one priority byte. An unfinished varint has
         * consumed all remaining input, so the priority read cannot run early.
         */
        private void parseAck(ByteBuffer in) throws Exception {
            parseStreamId(in);
            parsePriority(in);
        }

        /**
         * Reads the extension and flag bytes, then the stream id, then the parts the flag selects.
         * An unfinished varint leaves no input, so later fields never start before it completes.
         */
        private void parseData(ByteBuffer in) throws Exception {
            if (in == null) {
                return;
            }

            if (!extensionRead && in.hasRemaining()) {
                currentFrame.extension = (byte) (in.get() & 0xFF);
                extensionRead = true;
            }

            if (!flagRead && in.hasRemaining()) {
                currentFrame.flag = (byte) (in.get() & 0xFF);
                flagRead = true;
            }

            if (!flagRead) {
                return;
            }

            parseStreamId(in);

            if (currentFrame.flag == TNFrame.FLAG_HEADER_HPACK_BODY_GZIP || currentFrame.flag == TNFrame.FLAG_HEADER_NO_BODY_GZIP) {
                // header part only: ready with its header
                parseHeaderLength(in);
                parseHeader(in);
                frameReady = headerDone;
            } else if (currentFrame.flag == TNFrame.FLAG_HEADER_HPACK_BODY_NO || currentFrame.flag == TNFrame.FLAG_HEADER_GZIP_BODY_GZIP) {
                // body part only
                parseBodyLength(in);
                parseBody(in);
            } else if (currentFrame.flag == TNFrame.FLAG_HEADER_BODY_SPLIT) {
                parseHeaderLength(in);
                parseBodyLength(in);
                parseHeader(in);
                parseBody(in);
            } else {
                // Any flag outside 2 to 6 aborts the parse with an exception.
                throw new Exception("Unexpected flag");
            }
        }

        private void parseStreamId(ByteBuffer in) throws Exception {
            if (in == null) {
                return;
            }

            if (!streamIdRead && in.hasRemaining()) {
                readVarint(in);
                if (varintComplete) {
                    varintComplete = false;
                    // Decoded only after the terminating byte, from every byte gathered so far,
                    // possibly across packages.
                    currentFrame.streamId = TNUtils.decodeVarint(varintBuffer.toByteArray());
                    Logger.debug(logTag, "streamId->" + currentFrame.streamId);
                    varintBuffer.reset();
                    streamIdRead = true;
                }
            }
        }

        private void parseHeaderLength(ByteBuffer in) throws Exception {
            if (in == null) {
                return;
            }

            if (!headerLengthRead && in.hasRemaining()) {
                readVarint(in);
                if (varintComplete) {
                    varintComplete = false;
                    currentFrame.headerLength = TNUtils.decodeVarint(varintBuffer.toByteArray());
                    Logger.debug(logTag, "header length->" + currentFrame.headerLength);
                    varintBuffer.reset();
                    // A negative decoded length aborts parsing; otherwise the header buffer starts
                    // with capacity 0 and growBuffer enlarges it, up to headerLength, as bytes
                    // arrive.
                    if (currentFrame.headerLength < 0) {
                        throw new Exception("Unexpected header length: " + currentFrame.headerLength);
                    }
                    ByteBuffer headerBuffer = ByteBuffer.allocate(0);
                    currentFrame.headerBuffer = headerBuffer;
                    headerLengthRead = true;
                }
            }
        }

        private void parseBodyLength(ByteBuffer in) throws Exception {
            if (in == null) {
                return;
            }

            if (!bodyLengthRead && in.hasRemaining()) {
                readVarint(in);
                if (varintComplete) {
                    varintComplete = false;
                    currentFrame.bodyLength = TNUtils.decodeVarint(varintBuffer.toByteArray());
                    Logger.debug(logTag, "body length->" + currentFrame.bodyLength);
                    varintBuffer.reset();
                    if (currentFrame.bodyLength < 0) {
                        throw new Exception("Unexpected body length: " + currentFrame.bodyLength);
                    }
                    ByteBuffer bodyBuffer = ByteBuffer.allocate(0);
                    currentFrame.bodyBuffer = bodyBuffer;
                    ((Buffer) currentFrame.bodyBuffer).clear();
                    bodyLengthRead = true;
                }
            }
        }

        private void parseHeader(ByteBuffer in) {
            if (in == null) {
                return;
            }
            // The zero-length case lets an empty header finish without input: position 0 equals
            // length 0, so the buffer is flipped and marked done at once.
            if (headerLengthRead && !headerDone && (in.hasRemaining() || currentFrame.headerLength == 0)) {
                currentFrame.headerBuffer = growBuffer(currentFrame.headerBuffer, currentFrame.headerLength, in.remaining());
                IOUtils.copy(in, currentFrame.headerBuffer);
                // Done only when exactly headerLength bytes are in; flipping makes the buffer
                // readable from 0.
                if (currentFrame.headerBuffer.position() == currentFrame.headerLength) {
                    Logger.debug(logTag, "parse header done, flag->" + currentFrame.flag);
                    ((Buffer) currentFrame.headerBuffer).flip();
                    headerDone = true;
                }
            }
        }

        private void parseBody(ByteBuffer in) {
            if (in == null) {
                return;
            }
            // As with headers, a zero-length body completes without any input bytes.
            if (bodyLengthRead && !bodyDone && (in.hasRemaining() || currentFrame.bodyLength == 0)) {
                currentFrame.bodyBuffer = growBuffer(currentFrame.bodyBuffer, currentFrame.bodyLength, in.remaining());
                IOUtils.copy(in, currentFrame.bodyBuffer);
                // Completing a body marks a frame ready for the queue (a header-only frame is ready
                // with its header, an ack with its priority byte).
                if (currentFrame.bodyBuffer.position() == currentFrame.bodyLength) {
                    ((Buffer) currentFrame.bodyBuffer).flip();
                    Logger.debug(logTag, "parse done, flag->" + currentFrame.flag);
                    bodyDone = true;
                    frameReady = true;
                }
            }
        }

        /**
         * Returns the same buffer when it can hold the bytes still needed; otherwise returns a
         * larger one that holds the bytes written so far and is positioned after them. Capacity at
         * least doubles but never exceeds length, and long arithmetic avoids int overflow. Example
         * with length 100: capacity 0 with 30 incoming becomes 30; at position 30 with 50 incoming
         * it becomes 80; at 80 with 40 incoming, the need caps at 100 and doubling to 160 also
         * caps to 100.
         */
        private static ByteBuffer growBuffer(ByteBuffer buffer, int length, int incoming) {
            int needed = (int) Math.min((long) buffer.position() + incoming, length);
            if (needed <= buffer.capacity()) {
                return buffer;
            }
            int capacity = (int) Math.min(Math.max((long) buffer.capacity() * 2, needed), length);
            ByteBuffer grown = ByteBuffer.allocate(capacity);
            ((Buffer) buffer).flip();
            grown.put(buffer);
            return grown;
        }

        private void parsePriority(ByteBuffer in) throws Exception {
            if (in == null) {
                return;
            }

            // A single byte; reading it completes the ack frame.
            if (!priorityRead && in.hasRemaining()) {
                currentFrame.priority = (byte) (in.get() & 0xFF);
                priorityRead = true;
                frameReady = true;
            }
        }

        /**
         * Reads bytes until one has the high bit clear or the input runs out. In the second case
         * varintComplete stays false and the bytes remain in varintBuffer for the next package.
         */
        private void readVarint(ByteBuffer in) {
            if (in == null && !in.hasRemaining()) {
                return;
            }

            byte b;
            do {
                b = in.get();
                varintBuffer.write(b);
            } while (in.hasRemaining() && ((b & 0x80) != 0));

            if ((b & 0x80) == 0) {
                varintComplete = true;
            }
        }

        /**
         * The varint buffer is not cleared here; each id or length decode resets it instead.
         */
        private void reset() {
            this.started = false;
            this.extensionRead = false;
            this.flagRead = false;
            this.streamIdRead = false;
            this.headerLengthRead = false;
            this.bodyLengthRead = false;
            this.headerDone = false;
            this.bodyDone = false;
            this.priorityRead = false;
            this.varintComplete = false;
            this.frameReady = false;
            this.currentFrame = null;
        }

        Queue<TNFrame> getFrames() {
            return frames;
        }
    }
}
