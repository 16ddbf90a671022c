/*
 * Runs a JDK HttpServer on the loopback address at a port the system picks. One handler on "/"
 * records each request's URI and full body, then answers with the current status and response
 * fields. Tests set those public fields before triggering a request, then call take() to wait for
 * the next recorded body in arrival order.
 */
package com.dianping.testing;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A loopback HTTP server for the monitor tests: answers every request with a fixed status and
 * keeps the bodies it received.
 */
public class LoopbackServer implements AutoCloseable {
    private final HttpServer server;
    /**
     * Unbounded, so the handler never blocks on adding. Bodies that no test takes simply stay
     * queued.
     */
    private final LinkedBlockingQueue<byte[]> bodies = new LinkedBlockingQueue<>();
    /**
     * Read by the server's handler thread on each request, so a value the test sets applies to the
     * next request that arrives.
     */
    public volatile int status = 200;
    public volatile byte[] response;
    public volatile String lastUri;

    public LoopbackServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            lastUri = exchange.getRequestURI().toString();
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads until read returns 0 or -1, the latter marking the end of the request body.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            bodies.add(out.toByteArray());
            // Reads the field once, so the length sent in the headers and the bytes written come
            // from the same array even if a test replaces it in between.
            byte[] answer = response;
            // For HttpServer a length of -1 means no body. A non-null empty array would give 0,
            // which HttpServer takes as chunked encoding.
            exchange.sendResponseHeaders(status, answer == null ? -1 : answer.length);
            if (answer != null) {
                exchange.getResponseBody().write(answer);
            }
            exchange.close();
        });
        server.start();
    }

    public String url(String path) {
        // Uses the numeric loopback address and the port actually bound, since port 0 left the
        // choice to the system.
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + path;
    }

    public byte[] take() throws InterruptedException {
        // Returns null if no request body arrives within 30 seconds.
        return bodies.poll(30, TimeUnit.SECONDS);
    }

    @Override
    public void close() {
        // A delay of 0 stops the server at once, without waiting for exchanges still in progress.
        server.stop(0);
    }
}
