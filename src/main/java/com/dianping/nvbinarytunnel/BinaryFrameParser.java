/*
 * Turns the TLS byte stream into binary frames, keeping one Parser per stream id. Each Parser
 * remembers its place inside a frame across calls, so a frame may be split over several packages.
 * parse feeds in a package, getQueue hands out the finished frames, and release clears that queue.
 * release drops the stream's parser only when the parser is between frames.
 */
package com.dianping.nvbinarytunnel;

import android.support.annotation.NonNull;

import com.dianping.nvtlstunnel.TlsRPackage;
import com.dianping.nvtunnelkit.utils.IOUtils;

import java.io.ByteArrayOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class BinaryFrameParser {

    private final Map<Integer, Parser> parsers = new HashMap<>();

    /**
     * A stream's parser is created on its first data and reused until release removes it.
     */
    void parse(TlsRPackage data, int streamId) throws Exception {
        Parser parser;
        if (parsers.containsKey(streamId)) {
            parser = parsers.get(streamId);
        } else {
            parser = new Parser();
            parsers.put(streamId, parser);
        }
        parser.parse(data);
    }

    /**
     * Must follow a parse for the same stream; for an unknown stream id parsers.get returns null
     * and this throws NullPointerException.
     */
    Queue<BinaryFrame> getQueue(int streamId) {
        return parsers.get(streamId).getFrames();
    }

    void release(int streamId) {
        Parser parser = parsers.get(streamId);
        if (parser == null) {
            return;
        }
        // Frames not yet taken are dropped. A parser caught mid-frame is kept, so the next package
        // for this stream resumes the partial frame.
        parser.frames.clear();
        if (parser.isComplete()) {
            parsers.remove(streamId);
        }
    }

    /**
     * Flags track progress through the current frame. started is set after a type 2 byte,
     * lengthRead after the sequence byte, lengthComplete once the size is decoded and the payload
     * buffer allocated, and finished when the payload is full.
     */
    static class Parser {
        private final Queue<BinaryFrame> frames = new LinkedList<>();

        private boolean started;
        private boolean lengthRead;
        private boolean lengthTerminated;
        private boolean lengthComplete;
        private boolean frameReady;
        private boolean finished;

        private BinaryFrame currentFrame;

        private ByteArrayOutputStream lengthBytes = new ByteArrayOutputStream();

        Parser() {
            reset();
        }

        // Frame layout: type byte, then for data frames a sequence byte,
        // a variable-length size and the payload.
        void parse(TlsRPackage data) throws Exception {
            ByteBuffer buffer = data.getBuffer();
            // Loops until the input is used up, so one package can yield several frames; a frame
            // left half read carries over to the next call.
            do {
                if (!started) {
                    if (buffer.hasRemaining()) {
                        byte type = (byte) (buffer.get() & 0xFF);
                        // A ping is queued at once with no further bytes, and started stays false,
                        // so the next byte is read as a new type. Any type byte other than 0 or 2
                        // is consumed and skipped.
                        if (type == 0) {
                            currentFrame = new BinaryFrame();
                            currentFrame.type = BinaryTunnel.TYPE_PING;
                            frames.add(currentFrame);
                            continue;
                        } else if (type == 2) {
                            currentFrame = new BinaryFrame();
                            currentFrame.type = BinaryTunnel.TYPE_NO_SEQ_DATA;
                            started = true;
                        }
                    }
                }
                if (started && currentFrame.type == BinaryTunnel.TYPE_NO_SEQ_DATA) {
                    readFrame(buffer);
                }
                // reset clears only the flags, so currentFrame still points at the finished frame
                // when it is queued.
                if (finished) {
                    reset();
                    frames.add(currentFrame);
                }
            } while (buffer.hasRemaining());
        }

        void readFrame(ByteBuffer buffer) throws Exception {
            if (buffer == null) {
                return;
            }
            // The sequence byte is read once per frame, even when it arrives in a later package
            // than the type byte.
            if (!lengthRead && buffer.hasRemaining()) {
                currentFrame.sequence = (byte) (buffer.get() & 0xFF);
                lengthRead = true;
            }
            readLength(buffer);
            readPayload(buffer);
        }

        private void readLength(ByteBuffer buffer) throws Exception {
            assert buffer != null;
            if (lengthComplete || !buffer.hasRemaining()) {
                return;
            }
            readLengthBytes(buffer);
            // A length still unterminated after four bytes is rejected, matching the four-byte
            // limit in decodeLength.
            if (!lengthTerminated && lengthBytes.size() >= 4) {
                throw new Exception("length too long.");
            }
            if (lengthTerminated) {
                lengthTerminated = false;
                currentFrame.length = decodeLength(lengthBytes.toByteArray());
                lengthBytes.reset();
                // Allocated at the decoded size, so the payload is complete exactly when this
                // buffer has no room left.
                ByteBuffer payload = ByteBuffer.allocate(currentFrame.length);
                currentFrame.payload = payload;
                ((Buffer) currentFrame.payload).clear();
                lengthComplete = true;
            }
        }

        private void readPayload(ByteBuffer buffer) {
            assert buffer != null;
            if (finished || !buffer.hasRemaining()) {
                return;
            }
            IOUtils.copy(buffer, currentFrame.payload);
            // Once full, the payload is flipped so the consumer reads it from its start.
            if (!currentFrame.payload.hasRemaining()) {
                ((Buffer) currentFrame.payload).flip();
                frameReady = true;
                finished = true;
            }
        }

        private void readLengthBytes(ByteBuffer buffer) {
            if (buffer != null || buffer.hasRemaining()) {
                byte b;
                do {
                    b = buffer.get();
                    lengthBytes.write(b);
                } while (buffer.hasRemaining() && (b & 128) != 0);
                if ((b & 128) == 0) {
                    lengthTerminated = true;
                }
            }
        }

        /**
         * Base-128 with the low group first: bytes 0xC8 0x01 give 72*1 + 1*128 = 200.
         */
        private int decodeLength(@NonNull byte[] byteArray) throws Exception {
            if (byteArray.length > 4) {
                throw new Exception("length too long.");
            }
            int value = 0;
            for (int i = 0, m = 1; i < byteArray.length; i++, m *= 128) {
                value += (byteArray[i] & 127) * m;
            }
            return value;
        }

        /**
         * lengthTerminated is not reset here, because readLength clears it as soon as it decodes a
         * length.
         */
        private void reset() {
            started = false;
            lengthRead = false;
            lengthComplete = false;
            frameReady = false;
            finished = false;
        }

        Queue<BinaryFrame> getFrames() {
            return frames;
        }

        /**
         * True between frames, including at creation and right after a ping.
         */
        boolean isComplete() {
            return !started;
        }
    }
}
