/*
 * Runs a local HTTP server with a counted /res context, where paths ending in /slow block until
 * released, and a /missing context that always answers 404. DownloadManager is then driven against
 * it. Synchronous downloads are checked for in-memory bodies, destination files, HTTP failure
 * codes and an empty URL. Two tasks submitted on the slow URL check that the default config makes
 * one request and that mergeEnabled false makes two. A task cancelled before it starts must fail
 * without any request.
 */
package com.sankuai.statictunnel.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sankuai.statictunnel.StaticTunnel;
import com.sankuai.statictunnel.Tunnel.TunnelConfig;
import com.sankuai.statictunnel.common.TaskCallback;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads: a task's URL is fetched into memory or into its file; tasks on one URL share one
 * download; a failed or cancelled task gets its code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadManagerTest {
    private static final byte[] CONTENT = "static resource bytes".getBytes(StandardCharsets.UTF_8);

    private HttpServer server;
    /**
     * Counts every request that reaches /res, including slow ones still waiting.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * Opened once by submitTwoTasksOnTheSlowUrl; until then each /slow request waits at most 10
     * seconds and then answers anyway.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private DownloadManager manager;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A pool of threads lets a second request be served while a slow one is blocked on
        // release.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.createContext("/res", ex -> {
            hits.incrementAndGet();
            if (ex.getRequestURI().getPath().endsWith("/slow")) {
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
            // The exact content length is sent with the 200 before the body is written.
            ex.sendResponseHeaders(200, CONTENT.length);
            ex.getResponseBody().write(CONTENT);
            ex.close();
        });
        server.createContext("/missing", ex -> {
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.start();
        // StaticTunnel is initialised with the application before a manager is built.
        StaticTunnel.init(RuntimeEnvironment.getApplication());
        manager = new DownloadManager(new TunnelConfig());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        // Uses the server's own host string and port, so the URL points at the loopback address it
        // bound.
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + path;
    }

    @Test
    public void downloadsIntoMemoryAndIntoAFile() throws Exception {
        // A task with only a URL keeps the body in memory.
        DownloadResponse response = manager.downloadSync(new DownloadTask(url("/res/a")));
        assertTrue(response.isSuccess());
        assertEquals(200, response.getCode());
        assertArrayEquals(CONTENT, response.getBody());

        File dest = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl/a.bin");
        // Given a destination path, the content is written to that file.
        DownloadResponse fileResponse = manager.downloadSync(
                new DownloadTask(url("/res/a"), DownloadTask.Method.GET, dest.getPath()));
        assertTrue(fileResponse.isSuccess());
        assertArrayEquals(CONTENT, Files.readAllBytes(dest.toPath()));
    }

    @Test
    public void failuresCarryTheirCode() {
        DownloadResponse missing = manager.downloadSync(new DownloadTask(url("/missing")));
        assertFalse(missing.isSuccess());
        assertEquals(404, missing.getCode());

        // An empty URL fails with code -5000 rather than an HTTP code.
        DownloadResponse noUrl = manager.downloadSync(new DownloadTask(""));
        assertFalse(noUrl.isSuccess());
        assertEquals(-5000, noUrl.getCode());
    }

    @Test
    public void tasksOnOneUrlShareOneDownload() throws Exception {
        submitTwoTasksOnTheSlowUrl(1);
        // Read after both callbacks have run, so a second request during the shared download would
        // have made this 2.
        assertEquals(1, hits.get());
    }

    @Test
    public void withMergingOffBothTasksOnOneUrlComplete() throws Exception {
        TunnelConfig config = new TunnelConfig();
        config.mergeEnabled = false;
        manager = new DownloadManager(config);
        // Passing 2 makes the helper wait until both requests have reached the server before
        // releasing them.
        submitTwoTasksOnTheSlowUrl(2);
    }

    /** Both tasks must succeed with the content once the given number of downloads has begun. */
    private void submitTwoTasksOnTheSlowUrl(int downloads) throws Exception {
        // Both tasks share this callback, and failures are kept too, so a failed task fails the
        // loop below rather than the wait.
        final List<DownloadResponse> results = new CopyOnWriteArrayList<>();
        final CountDownLatch done = new CountDownLatch(2);
        TaskCallback callback = new TaskCallback() {
            @Override
            public void onSuccess(DownloadResponse response) {
                results.add(response);
                done.countDown();
            }

            @Override
            public void onFail(DownloadResponse response) {
                results.add(response);
                done.countDown();
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long bytes, int progress) {
            }
        };
        DownloadTask first = new DownloadTask(url("/res/slow"));
        DownloadTask second = new DownloadTask(url("/res/slow"));
        first.addCallback(callback);
        second.addCallback(callback);
        manager.submit(first);
        manager.submit(second);
        // Waits until the expected number of requests has reached the server, so the release
        // cannot come before they have started.
        while (hits.get() < downloads) {
            Thread.sleep(10);
        }
        release.countDown();
        // Both callbacks must run within 10 seconds of the release.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        for (DownloadResponse response : results) {
            assertTrue(response.isSuccess());
            assertArrayEquals(CONTENT, response.getBody());
        }
    }

    @Test
    public void cancellingAnUnstartedTaskFailsIt() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final int[] code = new int[1];
        DownloadTask task = new DownloadTask(url("/res/b"));
        task.addCallback(new TaskCallback() {
            @Override
            public void onSuccess(DownloadResponse response) {
                done.countDown();
            }

            @Override
            public void onFail(DownloadResponse response) {
                code[0] = response.getCode();
                done.countDown();
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long bytes, int progress) {
            }
        });
        // Cancelled before it was ever submitted; the callback still runs.
        manager.cancel(task);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // -5001 marks a cancelled task, and no request was made for it.
        assertEquals(-5001, code[0]);
        assertEquals(0, hits.get());
    }
}
