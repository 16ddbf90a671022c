/*
 * Runs the bundle update flow end to end against a local HttpServer that the JVM's HTTP proxy
 * properties route to. The server answers "/bundles/v2" with the reply the test set and records
 * the request body. It serves a zip holding bundle.json and one entry at "/app.zip", and answers
 * 404 for any other path. update() queues one bundle request and blocks until its listener
 * reports, returning any error. Tests then check what was asked for, what was cached and recorded
 * as bundle info, or the error from a refused reply. setUp sets system properties and tearDown
 * clears them, so the two must stay paired.
 */
package com.dianping.titans.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sankuai.meituan.android.knb.util.EnvUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The bundle server (http://bundle-server.example in the test environment) is a local server that
 * the JVM's HTTP proxy setting points at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfflineResponseManagerTest {

    /**
     * The only resource in the served bundle; the cached file's key is derived from this URL.
     */
    private static final String PAGE_JS = "https://h5.example/app/index.js";

    private HttpServer server;
    /**
     * Each test sets this before calling update. The server thread reads it, hence volatile.
     */
    private volatile String bundlesReply;
    /**
     * Body of the last bundle query, written on the server thread and read by the test afterwards.
     */
    private volatile String askedFor;

    @Before
    public void startBundleServer() throws Exception {
        // Built once per test, so the handler serves the same bytes for every download.
        final byte[] zip = zip("[{\"url\":\"" + PAGE_JS + "\"}]", "console.log(1)");
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", (HttpExchange exchange) -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            int status = 200;
            // The bundle query carries a body, which is read in full before the reply is sent.
            if (path.equals("/bundles/v2")) {
                ByteArrayOutputStream in = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = exchange.getRequestBody().read(buf)) > 0) {
                    in.write(buf, 0, n);
                }
                askedFor = in.toString("UTF-8");
                body = bundlesReply.getBytes("UTF-8");
            } else if (path.equals("/app.zip")) {
                body = zip;
            } else {
                status = 404;
                body = new byte[0];
            }
            // -1 sends the 404 with no body. Any non-empty body is sent with its fixed length.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        // Plain-HTTP requests to any host, bundle-server.example included, go through this proxy,
        // which is the same server. The handler routes by path alone, so the host name never needs
        // to resolve.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // An empty value removes the default exclusions such as localhost, so local hosts also go
        // through the proxy.
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty(EnvUtil.ENV_PROPERTY, "test");
    }

    @After
    public void stopBundleServer() {
        // Cleared so that later tests in the same JVM do not route through a server that has been
        // stopped.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        System.clearProperty(EnvUtil.ENV_PROPERTY);
        server.stop(0);
    }

    /**
     * Entry "0" holds the content of the first item in bundle.json, matching the position-named
     * files the parser reads.
     */
    private static byte[] zip(String info, String entry) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("bundle.json"));
        zip.write(info.getBytes("UTF-8"));
        zip.putNextEntry(new ZipEntry("0"));
        zip.write(entry.getBytes("UTF-8"));
        zip.close();
        return bytes.toByteArray();
    }

    /**
     * Returns null on success. The listener counts the latch down whatever the outcome. If
     * updateBundles returns false, the test fails before any wait; otherwise it waits up to 20
     * seconds for the listener.
     */
    private Throwable update(String scope) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Throwable> error = new AtomicReference<>();
        OfflineBundleRequest request = new OfflineBundleRequest.Builder().setName(scope).setVersion("g1")
                .setListener((r, err) -> {
                    error.set(err);
                    done.countDown();
                }).build();
        assertTrue(OfflineResponseManager.updateBundles(RuntimeEnvironment.getApplication(),
                Collections.singletonList(request)));
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return error.get();
    }

    @Test
    public void aNewBundleIsInstalledAndItsResourcesCached() throws Exception {
        bundlesReply = "{\"code\":1,\"bundles\":[{\"type\":1,\"name\":\"app\",\"group\":\"g1\",\"hash\":\"h1\","
                + "\"url\":\"http://bundle-server.example/app.zip\"}]}";

        Throwable error = update("app");
        // The assertion message shows the error and its cause when the update failed, while the
        // value checked is the error itself.
        assertNull(error == null ? null : error + " / " + error.getCause(), error);

        // The query body names the requested scope.
        assertTrue(askedFor.contains("\"scope\":\"app\""));
        String key = FileUtil.scopeKey(PAGE_JS, false);
        assertNotNull(CacheManager.getInstance().findCacheInfo("app", key));
        // The resource's content is stored in the scope's directory under this key.
        File cached = new File(FileUtil.getScopeDir("app"), key);
        assertEquals("console.log(1)", FileUtil.readString(cached));
        // The bundle info's code holds the hash from the server's reply, "h1".
        assertEquals("h1", OfflineResponseManager.getBundleInfo("app").code);
    }

    @Test
    public void aRefusingServerFailsTheRequest() throws Exception {
        // A code of 0 in the reply is a refusal, and the error message carries that code.
        bundlesReply = "{\"code\":0}";
        Throwable error = update("other");
        assertTrue(error instanceof SWException);
        assertEquals("status error: 0", error.getMessage());
        // A refused update records no bundle info for the scope.
        assertNull(OfflineResponseManager.getBundleInfo("other"));
    }
}
