package com.sankuai.meituan.pai.network.api;

import com.sankuai.meituan.pai.model.ServerConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * A loopback server of the tests' own for the calls whose path no file names: it answers one path
 * with a fixed body, and ServerConfig points at it until close.
 */
public class JsonServer {
    private final HttpServer server;
    private final String savedHost = ServerConfig.serverHost;
    private boolean stopped;
    /** The query of the last call. */
    public volatile String lastQuery;

    private JsonServer(String path, String body) throws IOException {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, exchange -> {
            lastQuery = exchange.getRequestURI().getQuery();
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        ServerConfig.serverHost = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static JsonServer start(String path, String body) throws IOException {
        return new JsonServer(path, body);
    }

    /** Calls fail from now on. */
    public void stop() {
        if (!stopped) {
            stopped = true;
            server.stop(0);
        }
    }

    public void close() {
        stop();
        ServerConfig.serverHost = savedHost;
    }
}
