/*
 * Runs a loopback HTTP server for the Yoda tests. The constructor starts it on a free port and
 * points the "yoda.host.url" system property at it. on and file register answers per path and
 * return the server, so calls can be chained. Each request records its path and decoded form, then
 * gets file bytes if any are registered, else the handler's output, else an empty 404. await runs
 * the Robolectric main looper while it polls, so callbacks posted from network threads get
 * delivered.
 */
package com.meituan.android.yoda;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/**
 * A verification server on this machine for the tests: each path answers with what its handler
 * makes of the form that was posted to it. Every request is kept.
 */
final class VerifyServer {
    /**
     * Paths in arrival order, repeats included. These lists are written on the server thread and
     * read on the test thread.
     */
    final List<String> paths = new CopyOnWriteArrayList<>();
    /**
     * Keeps only the latest form per path; an earlier request to the same path is overwritten.
     */
    final Map<String, Map<String, String>> lastForms = new ConcurrentHashMap<>();
    private final Map<String, Function<Map<String, String>, String>> handlers = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final HttpServer server;

    VerifyServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> form = parse(read(exchange.getRequestBody()));
            paths.add(path);
            lastForms.put(path, form);
            Function<Map<String, String>, String> handler = handlers.get(path);
            // For a path registered both ways, the file bytes win. With neither, the body is
            // empty.
            byte[] body = files.containsKey(path) ? files.get(path)
                    : (handler == null ? "" : handler.apply(form)).getBytes(StandardCharsets.UTF_8);
            // 404 is sent only when no handler and no file exist for the path. A handler returning
            // "" still gives 200, with -1 meaning no body.
            exchange.sendResponseHeaders(handler == null && !files.containsKey(path) ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("yoda.host.url", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + "/");
    }

    /**
     * Replaces any earlier handler for the same path.
     */
    VerifyServer on(String path, Function<Map<String, String>, String> handler) {
        handlers.put(path, handler);
        return this;
    }

    /**
     * The bytes are sent as they are, for example a PNG picture.
     */
    VerifyServer file(String path, byte[] body) {
        files.put(path, body);
        return this;
    }

    void stop() {
        System.clearProperty("yoda.host.url");
        server.stop(0);
    }

    /** Runs the main looper until done holds, failing after about half a minute. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Each turn runs pending main-looper work, then sleeps 10 ms so network threads can
        // progress.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so a result that arrives on the last
        // turn still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * Splits on '&' and keeps pairs with a non-empty key. "a=1&b&=x" gives {a=1}, and an empty
     * body gives an empty map. A value keeps everything after the first '='.
     */
    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> result = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                // URLDecoder turns '+' into a space and decodes %xx escapes, as for a form-encoded
                // body.
                result.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return result;
    }
}
