/*
 * Serves fixed bodies from a map keyed by request path on a free loopback port, counting requests
 * and keeping the last User-Agent. Tests build addresses with url() and close the server with
 * try-with-resources.
 */
package com.dianping.imagemanager;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;

/** A loopback HTTP server for the tests: serves the given bodies by path, 404 for the rest. */
public final class TestHttpServer implements AutoCloseable {
    private final HttpServer server;
    /** The User-Agent of the last request served. */
    public volatile String lastUserAgent;
    /** How many requests were served. */
    public final java.util.concurrent.atomic.AtomicInteger hits = new java.util.concurrent.atomic.AtomicInteger();

    public TestHttpServer(final Map<String, byte[]> bodies) throws IOException {
        // Port 0 picks a free port, and url() reads it back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Counted before the lookup, so requests that end in 404 count as hits too.
            hits.incrementAndGet();
            lastUserAgent = exchange.getRequestHeaders().getFirst("User-Agent");
            byte[] body = bodies.get(exchange.getRequestURI().getPath());
            // A length of -1 sends the 404 with no body; a 200 states the exact byte count.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    public String url(String path) {
        // Uses the name localhost, while the server binds the loopback address.
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }
}
