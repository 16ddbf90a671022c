/*
 * Tests three parts of the native leak report: the full path from an earlier run's folder through
 * the analysis service to an upload, the matching of tagged heap addresses between allocation and
 * free, and the summary of a library kept outside a lib folder. setUp starts a loopback HTTP
 * server and points the "mss.upload.url" system property at it. Each request the server gets lands
 * in the uploads queue, which the first test polls from its own thread. tearDown clears the
 * property and stops the server, so each test starts with a new port.
 */
package com.meituan.android.nativeleak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.meituan.android.memoryleakmonitor.AnalyzeService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The report of an earlier run's native allocations: the analysis service sums the live
 * allocations (frees taken off) per library that their stacks fall in (of two libraries that are
 * neither the app's nor known system ones, the later in the maps), in kB, and the result is
 * uploaded to the object store (a loopback server here); the reported folder goes after upload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeLeakReportTest {

    /**
     * Created again in every setUp and stopped in tearDown.
     */
    private HttpServer server;
    /**
     * Holds one entry per request, formatted as "METHOD URI", a newline, then the body; a blocking
     * queue lets the test thread wait for the server thread.
     */
    private final BlockingQueue<String> uploads = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the upload
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[4096];
            int n;
            // Reads until read reports end of stream (-1), so the whole request body is captured
            // before it is queued.
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            uploads.add(ex.getRequestMethod() + " " + ex.getRequestURI() + "\n" + body.toString("UTF-8"));
            // A length of -1 sends the 200 status with no response body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        // The URL ends in "/simple-perf/", so an upload of the result file arrives as "PUT
        // /simple-perf/<resultFileName>", the prefix the first test checks.
        System.setProperty("mss.upload.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/simple-perf/");
    }

    @After
    public void tearDown() {
        // Clearing the property keeps later code from uploading to a server that is already
        // stopped.
        System.clearProperty("mss.upload.url");
        server.stop(0);
    }

    /**
     * Replaces any earlier content of the file with text, using the platform's default charset.
     */
    private static void write(File file, String text) throws Exception {
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
    }

    @Test
    public void earlierRunsAllocationsAreSummedPerLibraryAndUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getCacheDir(), "leakmonitor/native_malloc_old");
        // mkdirs returns false if the folder already exists, so a folder left behind by an earlier
        // run fails the test here.
        assertTrue(dir.mkdirs());
        // Two executable mappings of 0x1000 bytes each: libfoo covers 7f100000 to 7f101000, and
        // libbar covers 7f200000 to 7f201000.
        write(new File(dir, NativeMemoryLeakWatcher.MAPS_FILE_NAME),
                "7f100000-7f101000 r-xp 00000000 fd:00 11 /data/app/x/lib/libfoo.so\n"
                        + "7f200000-7f201000 r-xp 00000000 fd:00 12 /system/lib/libbar.so\n");
        // Allocation lines are "1 size address stack" and free lines are "0 address". Address 1000
        // (8192 bytes, in libfoo) stays live. Address 2000 (4096 bytes) has frames in both
        // libraries and is expected to count under libbar. Address 3000 is freed by the last line.
        // That leaves libfoo 8192 bytes = 8 kB and libbar 4 kB, for a total of 12.
        write(new File(dir, NativeMemoryLeakWatcher.MALLOC_FILE_NAME),
                "1 8192 1000 7f100010\n"
                        + "1 4096 2000 7f100020,7f200030\n"
                        + "1 4096 3000 7f100040\n"
                        + "0 3000\n");

        NativeMemoryLeakWatcher.reportLastFile(app, "com.sankuai.meituan.pai", dir.getAbsolutePath());
        // Robolectric records the started service rather than running it, so the test builds the
        // service from that intent and drives it by hand.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(AnalyzeService.class.getName(), intent.getComponent().getClassName());
        // create followed by startCommand with flags 0 and start id 1 runs the service's start
        // handling as the system would.
        Robolectric.buildService(AnalyzeService.class, intent).create().startCommand(0, 1);

        // The upload comes from another thread, so this waits up to 30 seconds for it.
        String upload = uploads.poll(30, TimeUnit.SECONDS);
        assertTrue(upload, upload.startsWith("PUT /simple-perf/" + AnalyzeService.resultFileName + "\n"));
        // Each library line is indented two spaces and shows "path: kB".
        assertTrue(upload, upload.contains("  /data/app/x/lib/libfoo.so: 8\n"));
        assertTrue(upload, upload.contains("  /system/lib/libbar.so: 4\n"));
        assertTrue(upload, upload.contains("Total: 12"));
        // The folder is deleted after the upload, so this polls for up to 100 × 50 ms = 5 s before
        // the final check.
        for (int i = 0; i < 100 && dir.exists(); i++) {
            Thread.sleep(50);
        }
        assertFalse(dir.exists());
    }

    @Test
    public void taggedHeapAddressesAreCountedAndFreed() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File maps = new File(dir, NativeMemoryLeakWatcher.MAPS_FILE_NAME);
        File malloc = new File(dir, NativeMemoryLeakWatcher.MALLOC_FILE_NAME);
        write(maps, "7f100000-7f101000 r-xp 00000000 fd:00 11 /data/app/x/lib/libfoo.so\n");
        // The two addresses differ only in their low bits. The free matches the first address, so
        // only the 8192-byte allocation stays live.
        write(malloc, "1 4096 b400007a00001000 7f100010\n"
                + "1 8192 b400007a00002000 7f100020\n"
                + "0 b400007a00001000\n");
        // Calls the analysis directly, with no service or upload involved.
        Map<String, Long> bySo = NativeMemoryHeapAnalysis.getSoMemoryMap(malloc.getAbsolutePath(), maps.getAbsolutePath());
        // The map holds bytes, not kB, and has one entry because both stacks fall in libfoo.
        assertEquals("{/data/app/x/lib/libfoo.so=8192}", bySo.toString());
    }

    @Test
    public void aMatchingLibraryOutsideALibFolderIsSummed() {
        NativeLeakMessage message = new NativeLeakMessage("com.sankuai.meituan.pai");
        // Sizes are given in parallel with paths, so 8 belongs to the single path. The path lies
        // under the package's data folder in "app_so", not in a lib folder.
        message.fillSummary(new ArrayList<>(Arrays.asList("/data/data/com.sankuai.meituan.pai/app_so/libfoo.so")),
                new ArrayList<>(Arrays.asList(8)));
        assertEquals("/data/data/com.sankuai.meituan.pai/app_so/libfoo.so", message.getSoPath());
        assertTrue(message.toString(), message.toString().contains("Total: 8"));
    }
}
