/*
 * Checks two parts of ANR capture. One is a file observer on the trace folder that turns change
 * events into handler messages, at most one per ten seconds. The other is a reader that cuts this
 * process's section out of a trace file. The first test calls onEvent directly and collects
 * messages through a main-looper handler. The second writes trace files into a temporary folder
 * and calls the static helpers on them.
 */
package com.dianping.anr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // PaiApplication is not in the build yet
public class AnrTraceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void traceEventReachesTheCatcherAtMostOnceInTenSeconds() {
        final List<Message> got = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copied because the looper recycles the message once handleMessage returns.
                got.add(Message.obtain(msg));
            }
        };
        TraceFileObserver observer = new TraceFileObserver(folder.getRoot().getPath());
        observer.setHandler(handler);
        // Moves the last event time back ten seconds so the first event falls outside the throttle
        // window.
        observer.lastEventTime -= 10_000;

        // Two identical events in a row: only the first may pass, and its message is delivered
        // only when the main looper is idled.
        observer.onEvent(8, "traces.txt");
        observer.onEvent(8, "traces.txt");
        ShadowLooper.idleMainLooper();

        assertEquals(1, got.size());
        assertEquals(AnrCatchManager.MSG_ANALYZE_TRACE, got.get(0).what);
        assertEquals("traces.txt", got.get(0).obj);
    }

    @Test
    public void onlyThisProcessSectionOfATraceIsKeptAndTheFileConsumed() throws Exception {
        File trace = folder.newFile("traces.txt");
        try (FileWriter w = new FileWriter(trace)) {
            // One section: a pid header, the Cmd line naming the process, a blocked main-thread
            // stack and an end marker, followed by a line outside the section.
            w.write("----- pid 42 at 2020-01-01 -----\nCmd line: com.sankuai.meituan.pai\n\n"
                    + "\"main\" prio=5 tid=1 Blocked\n  at a.b.C.d(C.java:1)\n----- end 42 -----\nafter\n");
        }
        String kept = ReadFileUtil.extractProcessTrace(trace.getPath(), "com.sankuai.meituan.pai");
        assertTrue(kept.startsWith("----- pid 42"));
        assertTrue(kept.contains("at a.b.C.d(C.java:1)"));
        // Text after the end marker is not kept.
        assertFalse(kept.contains("after"));
        assertFalse("a matched trace is deleted", trace.exists());

        File other = folder.newFile("traces_other.txt");
        try (FileWriter w = new FileWriter(other)) {
            w.write("----- pid 7 -----\nCmd line: com.other.app\n\"main\" prio=5 tid=1\n");
        }
        // A file whose only section belongs to another process gives the empty string and is left
        // in place.
        assertEquals("", ReadFileUtil.extractProcessTrace(other.getPath(), "com.sankuai.meituan.pai"));
        assertTrue(other.exists());
        // The matched file was deleted, so the other file is the only one left to be the latest.
        assertEquals("traces_other.txt", ReadFileUtil.findLatestTraceFile(folder.getRoot().getPath()));
    }
}
