/*
 * Reassembles tunnel frames from raw reads, keeping one Parser per connection id so partial frames
 * from different connections never mix. Each feed pushes a read into that connection's Parser,
 * which runs a small state machine: a type byte, then an 8-byte header, then a body whose size the
 * header gives. Finished frames collect in a list that getPackets returns and clearParser empties.
 * A parser is removed only when it is not in the middle of a frame.
 */
package com.dianping.nvnetwork.tnold;

import android.annotation.SuppressLint;

import com.dianping.nvbinarytunnel.BinaryRPackage;
import com.dianping.nvtunnelkit.logger.Logger;
import com.dianping.nvtunnelkit.utils.IOUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class TNPackageParser {

    @SuppressLint("UseSparseArrays")
    private final Map<Integer, Parser> parsers = new HashMap<Integer, Parser>();

    /**
     * Creates the connection's Parser on first use and keeps it across calls, since one frame can
     * span several reads.
     */
    void feed(BinaryRPackage pkg, int connId) {
        Parser parser;
        if (parsers.containsKey(connId)) {
            parser = parsers.get(connId);
        } else {
            parser = new Parser();
            parsers.put(connId, parser);
        }
        parser.parse(pkg);
    }

    List<TNPackage> getPackets(int connId) {
        Parser parser = parsers.get(connId);
        return parser.takePackages();
    }

    void clearParser(int connId) {
        Parser parser = parsers.get(connId);
        if (parser == null) return;
        parser.packages.clear();
        // A parser halfway through a header or body is kept, so the rest of that frame can still
        // be joined when more bytes arrive.
        if (parser.isIdle()) {
            parsers.remove(connId);
        }
    }

    static class Parser {

        /**
         * data had decoded for a packet
         */
        private final List<TNPackage> packages = new LinkedList<TNPackage>();

        /**
         * Holds four single-byte secure fields followed by a 4-byte body length.
         */
        private final ByteBuffer headerBuffer = ByteBuffer.allocate(8);

        private ByteBuffer bodyBuffer;

        private TNPackage currentPackage;

        private boolean inHeader;

        private boolean inBody;

        void parse(BinaryRPackage pkg) {
            ByteBuffer buffer = pkg.getBuffer();
            if (!buffer.hasRemaining()) return;
            boolean r;
            do {
                r = false;
                // A new type byte is read only between frames. Type 0 completes a ping at once,
                // 255 starts a secure header, and any other value is consumed and dropped.
                if (!inHeader && !inBody) {
                    final int type = buffer.get() & 0xff;
                    if (type == 0) {
                        Logger.debug("tl-sample", "PING KPHG ####->:");
                        currentPackage = new TNPackage(TNPackage.TYPE_PING);
                        r = true;
                    } else if (type == 255) {
                        inHeader = true;
                        currentPackage = new TNPackage(TNPackage.TYPE_SECURE);
                        ((Buffer) headerBuffer).clear();
                    }
                }
                if (inHeader) {
                    // A header split across reads resumes here on the next feed, because inHeader
                    // stays set and the type byte is not read again.
                    IOUtils.transfer(buffer, headerBuffer);
                    if (!headerBuffer.hasRemaining()) {
                        ((Buffer) headerBuffer).flip();
                        inHeader = false;
                        currentPackage.readSecureHeader(headerBuffer);
                        int length = headerBuffer.getInt();
                        if (length > 0) {
                            inBody = true;
                            bodyBuffer = ByteBuffer.allocate(length);
                        } else {
                            // A zero or negative length ends the frame with no body, so its
                            // payload fields stay unset.
                            r = true;
                        }
                    }
                }

                if (inBody) {
                    IOUtils.transfer(buffer, bodyBuffer);
                    if (!bodyBuffer.hasRemaining()) {
                        ((Buffer) bodyBuffer).flip();
                        inBody = false;
                        currentPackage.readPayload(bodyBuffer);
                        r = true;
                    }
                }

                if (r) {
                    packages.add(currentPackage);
                    r = false;
                }

            } while (buffer.hasRemaining());
        }

        boolean isIdle() {
            return !inHeader && !inBody;
        }

        List<TNPackage> takePackages() {
            return packages;
        }
    }

}
