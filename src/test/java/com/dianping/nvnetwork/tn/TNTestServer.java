/*
 * Serves the TN protocol for tests on a loopback port: it accepts a single connection on a daemon
 * thread and parses the incoming bytes with TNFrameParser. For each request frame it decodes the
 * header and records it in requests. It then writes back a reply for the same stream id, either as
 * one frame or, for a "/split" URL, as a header frame followed by two body frames. close shuts the
 * listening socket and the accepted one, which ends the thread.
 */
package com.dianping.nvnetwork.tn;

import com.dianping.nvbinarytunnel.BinaryRPackage;
import com.dianping.nvnetwork.TNUtils;
import com.dianping.nvnetwork.tn.zip.DecoderFactory;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A TN server on the loopback for tests: it reads request frames and answers each with status 200,
 * a header k=v and the body "echo URL", split into a header part and two body parts when the URL
 * ends in "/split". The request headers it read are kept.
 */
public class TNTestServer {
    /**
     * Filled on the server thread and polled by tests, hence a blocking queue.
     */
    public final BlockingQueue<JSONObject> requests = new LinkedBlockingQueue<>();
    private final ServerSocket server;
    /**
     * Written by the serving thread and read by close on another thread.
     */
    private volatile Socket client;

    public TNTestServer() throws IOException {
        // Port 0 picks a free port, 5 is the backlog, and only the loopback is listened on.
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::serve);
        // Daemon, so a server left running does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    public SocketAddress address() {
        return server.getLocalSocketAddress();
    }

    public int port() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
        if (client != null) {
            client.close();
        }
    }

    private void serve() {
        // accept is called once, so only the first connection is served.
        try (Socket s = server.accept()) {
            client = s;
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            TNFrameParser parser = new TNFrameParser();
            byte[] buf = new byte[8192];
            int n;
            // Each read goes to the parser as one package on connection 0. A frame cut across
            // reads is finished by the next read, even after releaseParser.
            while ((n = in.read(buf)) > 0) {
                parser.parsePackage(BinaryRPackage.wrap(ByteBuffer.wrap(buf, 0, n)), 0);
                Queue<TNFrame> frames = parser.getFrames(0);
                TNFrame f;
                while ((f = frames.poll()) != null) {
                    // The header decoder is chosen from the frame's extension byte, and the header
                    // bytes are decoded to JSON text.
                    String header = DecoderFactory.createHeaderDecoder(f.extension)
                            .decode(f.extension, false, f.headerBuffer.array());
                    JSONObject req = new JSONObject(header);
                    requests.add(req);
                    // The answer header echoes the request id as "i", with status 200 as "c" and
                    // headers as "h".
                    String answerHeader = "{\"i\":\"" + req.getString("i") + "\",\"c\":200,\"h\":{\"k\":\"v\"}}";
                    String body = "echo " + req.getString("u");
                    if (req.getString("u").endsWith("/split")) {
                        // For ".../split", the first frame holds the header only. The body is then
                        // cut after "echo": one frame carries "echo" and the last carries " " plus
                        // the URL.
                        out.write(frame(TNFrame.FLAG_HEADER_NO_BODY_GZIP, f.streamId, answerHeader));
                        out.write(frame(TNFrame.FLAG_HEADER_HPACK_BODY_NO, f.streamId, body.substring(0, 4)));
                        out.write(frame(TNFrame.FLAG_HEADER_GZIP_BODY_GZIP, f.streamId, body.substring(4)));
                    } else {
                        out.write(wholeFrame(f.streamId, answerHeader, body));
                    }
                    // Flushing after each request sends its answer before the next one is read.
                    out.flush();
                }
                parser.releaseParser(0);
            }
        } catch (Exception ignored) {
        }
    }

    /** A data frame of one part (a header only, or a body only), uncompressed. */
    private static byte[] frame(byte flag, int streamId, String part) throws IOException {
        byte[] bytes = part.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Layout: type, extension -1, flag, varint stream id, varint part length, then the part's
        // bytes.
        out.write(new byte[]{TNFrame.TYPE_DATA, -1, flag});
        out.write(TNUtils.encodeVarint(streamId));
        out.write(TNUtils.encodeVarint(bytes.length));
        out.write(bytes);
        return out.toByteArray();
    }

    /**
     * Both lengths come before both parts, header then body.
     */
    private static byte[] wholeFrame(int streamId, String header, String body) throws IOException {
        byte[] h = header.getBytes(StandardCharsets.UTF_8);
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Uses the header-and-body split flag with extension -1, as in frame.
        out.write(new byte[]{TNFrame.TYPE_DATA, -1, TNFrame.FLAG_HEADER_BODY_SPLIT});
        out.write(TNUtils.encodeVarint(streamId));
        out.write(TNUtils.encodeVarint(h.length));
        out.write(TNUtils.encodeVarint(b.length));
        out.write(h);
        out.write(b);
        return out.toByteArray();
    }
}
