/*
 * Runs an HTTP server on a free loopback port that records each request's path, headers and
 * decrypted body. It then replies with the current status and answer, gzipped, zero-padded to
 * whole 16-byte blocks and AES-encrypted with the KEY and IV read from MapiProtocol, unless
 * encrypt is off. Tests set status, answer or encrypt before a call, read the recorded lists
 * afterwards and call stop when done.
 */
package com.dianping.dataservice.mapi;

import com.dianping.dataservice.mapi.impl.MapiProtocol;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A loopback API server for tests: answers each request with the next status and body given,
 * as the API protocol sends them (gzip, then AES with the protocol's key), and keeps what it got.
 */
public class MapiTestServer {
    private final HttpServer server;
    /**
     * The server's handler thread adds to these lists while the test thread reads them, which is
     * why they are synchronized lists and the settings below are volatile.
     */
    public final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> bodies = Collections.synchronizedList(new ArrayList<String>());
    public final List<com.sun.net.httpserver.Headers> headers = Collections.synchronizedList(new ArrayList<com.sun.net.httpserver.Headers>());
    public volatile int status = 200;
    public volatile byte[] answer = new byte[0];
    public volatile boolean encrypt = true;

    public MapiTestServer() throws Exception {
        // Port 0 lets the system pick a free port, and baseUrl reads back the one it chose.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        // Path and headers are stored before the body is read, so they are kept even when
        // decryption later fails.
        paths.add(ex.getRequestURI().getPath());
        headers.add(ex.getRequestHeaders());
        byte[] in = readAll(ex.getRequestBody());
        try {
            // An empty body is stored as an empty string without being decrypted. trim drops
            // leading and trailing chars up to a space, NUL included, so zero bytes that fill the
            // last 16-byte block are not kept.
            bodies.add(in.length == 0 ? "" : new String(cipher(Cipher.DECRYPT_MODE, in), "ISO-8859-1").trim());
            // With encrypt off, the answer goes out exactly as set, neither gzipped nor padded.
            byte[] out = encrypt ? cipher(Cipher.ENCRYPT_MODE, pad(gzip(answer))) : answer;
            // HttpServer treats a length of 0 as a chunked body of any length.
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
        } catch (Exception e) {
            // The handler may only throw IOException, so cipher errors are wrapped; finally still
            // closes the exchange either way.
            throw new java.io.IOException(e);
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static byte[] gzip(byte[] data) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(out);
        gz.write(data);
        gz.close();
        return out.toByteArray();
    }

    private static byte[] pad(byte[] data) {
        // Rounds the length up to a multiple of 16, as NoPadding needs, and fills the gap with
        // zeros: 20 bytes become 32, and 32 stay 32.
        byte[] padded = new byte[(data.length + 15) / 16 * 16];
        System.arraycopy(data, 0, padded, 0, data.length);
        return padded;
    }

    private static byte[] field(String name) throws Exception {
        Field f = MapiProtocol.class.getDeclaredField(name);
        f.setAccessible(true);
        // get(null) reads a static field, and setAccessible lets it be read even when it is not
        // public.
        return (byte[]) f.get(null);
    }

    private static byte[] cipher(int mode, byte[] data) throws Exception {
        // Encryption and decryption share this transform, key and IV, so every input must already
        // be whole 16-byte blocks or doFinal throws.
        Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
        c.init(mode, new SecretKeySpec(field("KEY"), "AES"), new IvParameterSpec(field("IV")));
        return c.doFinal(data);
    }
}
