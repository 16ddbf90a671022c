/*
 * Installs itself as the process-wide default uncaught-exception handler, writes a Java crash
 * report file, then passes the exception on to the handler that was installed before it. The first
 * crashing thread writes a tombstone header and stack trace, then, if pages watching is enabled, a
 * block of process, device, memory and thread details, and finally notifies Snare's callbacks. Any
 * later crashing thread waits on the shared writeComplete flag until that report is finished.
 * AppBus foreground and background events update a static state string recorded in the report.
 * init must run before a crash so that config and context are set.
 */
package com.meituan.snare;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.common.metricx.Internal;
import com.meituan.android.common.metricx.helpers.AppBus;
import com.meituan.android.common.metricx.helpers.UserActionsProvider;
import com.meituan.android.common.metricx.utils.LogcatUtil;
import com.meituan.android.common.metricx.utils.Logger;
import com.meituan.crashreporter.CrashReporterManager;
import com.meituan.metrics.Metrics;
import com.meituan.metrics.util.DeviceUtil;
import com.sankuai.common.utils.ProcessUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.util.Date;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

class JavaCrashHandler implements AppBus.OnBackgroundListener, AppBus.OnForegroundListener, Thread.UncaughtExceptionHandler {
    private final static String FOREGROUND_LABEL = "onForeground";
    private final static String BACKGROUND_LABEL = "onBackground";

    /**
     * Claimed by compareAndSet so exactly one thread writes the report even if several crash at
     * once; it is never reset.
     */
    static final AtomicBoolean firstCrashFlag = new AtomicBoolean(true);

    /**
     * Volatile so waiting threads see the assignment made in writeCrashReport's finally block.
     */
    static volatile boolean writeComplete = false;

    private static final JavaCrashHandler INSTANCE = new JavaCrashHandler();

    static JavaCrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Captured on the first init; while it is non-null, later init calls do not install this
     * handler again.
     */
    private Thread.UncaughtExceptionHandler defaultHandler = null;
    private SnareConfig config;
    private Context context;
    /**
     * Static, changed only by AppBus callbacks, and starts as background until a foreground event
     * arrives.
     */
    private static String appState = BACKGROUND_LABEL;

    void init(Context context, SnareConfig config) {
        this.context = context;
        this.config = config;
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        if (defaultHandler == null) {
            defaultHandler = original;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
        // Registered once per listener interface; the casts pick which registration each call
        // makes.
        AppBus.getInstance().register((AppBus.OnBackgroundListener) this);
        AppBus.getInstance().register((AppBus.OnForegroundListener) this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Timeouts raised on the finalizer watchdog thread are dropped entirely: no report is
        // written and the previous handler is not called.
        if (TextUtils.equals(thread.getName(), "FinalizerWatchdogDaemon") && throwable instanceof TimeoutException) {
            return;
        }
        try {
            // Only the first crashing thread gets true here; every later thread takes the else
            // branch.
            if (firstCrashFlag.compareAndSet(true, false)) {
                writeCrashReport(thread, throwable);
                Log.d("JavaCrashHandler", "first thread write completed");
            } else {
                Log.d("JavaCrashHandler", "second thread start crash");
                // Polls every 500 ms with no time limit and keeps looping after an interrupt; it
                // exits only once the first thread's finally block sets writeComplete.
                while (!writeComplete) {
                    Log.d("JavaCrashHandler", "wait first thread write complete");
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (Throwable t) {
            Logger.getSnareLogger().e("java handleException crash", t);
        }
        //交给原来的默认处理器继续处理
        if (defaultHandler != null) {
            // Reached after the report is written or after waiting for it, so the previous handler
            // receives the same thread and throwable.
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

    /**
     * Mode "rws" makes each write reach storage synchronously, so whatever was written before a
     * failure or process death stays in the file.
     */
    private void writeCrashReport(Thread mainThread, Throwable throwable) {
        Log.d("JavaCrashHandler", "first thread start crash");
        System.out.println("Crash GUID: " + FileManager.getInstance().getCrashGuid());
        Date now = new Date();
        String path = FileManager.getInstance().getCrashFilePath("Java-crash");
        File crashFile = new File(path);
        StringWriter stringWriter = new StringWriter();
        // The stack text is built before the try so it is still available to notifyCrash in
        // finally, even if the file cannot be opened.
        throwable.printStackTrace(new PrintWriter(stringWriter));
        String stackTrace = stringWriter.toString();
        RandomAccessFile out = null;
        boolean isWrited = false;
        try {
            out = new RandomAccessFile(crashFile, "rws");
            out.write(("****************Tombstone****************").getBytes("UTF-8"));
            out.write("\n".getBytes("UTF-8"));
            out.write(stackTrace.getBytes("UTF-8"));
            // The file counts as written once the header and stack succeed; later failures in the
            // detail block do not clear this.
            isWrited = true;
            StderrWatchDog.getInstance().stop();
            if (!config.pagesWatchEnabled) {
                // Returning still runs finally, so callbacks fire and writeComplete is set with a
                // stack-only file.
                return;
            }
            out.write("--- --- --- --- --- --- --- --- --- --- --- --- --- --- --- ---".getBytes("UTF-8"));
            out.write("\n".getBytes("UTF-8"));
            int pid = android.os.Process.myPid();
            int tid = android.os.Process.myTid();
            String processName = ProcessUtils.getCurrentProcessName();
            String threadName = mainThread.getName();
            String crashTime = Snare.getInstance().dateFormat.format(now);
            writeEntryText(out, "Crash type", "java");
            writeEntry(out, "Crash UUID", FileManager.getInstance().getCrashGuid());
            writeEntry(out, "Start time", Snare.getInstance().startTime);
            writeEntryText(out, "Crash time", crashTime);
            writeEntry(out, "Pid", pid);
            writeEntryText(out, "Process name", processName);
            writeEntry(out, "Tid", tid);
            writeEntryText(out, "Thread name", threadName);
            writeEntry(out, "App version", Internal.getAppEnvironment().getAppVersion());
            writeEntry(out, "dfpid", CrashReporterManager.getInstance().getDfpId2());
            //max memory
            writeEntry(out, "maxMemApp", DeviceUtil.getMaxMemory(context));
            //total memory of phone
            writeEntry(out, "totalMemPhone", DeviceUtil.getTotalMemory(context));
            //total memory of app
            writeEntry(out, "totalMemApp", DeviceUtil.getAppTotalMemory(context));
            //app state
            writeEntryText(out, "App state", appState);
            //chrome version
            writeEntry(out, "Chrome version", Utils.getChromeVersion(context));
            //webview package name
            writeEntry(out, "WebView PackageName", Utils.getWebViewPackageName(context));
            //Hash information
            writeEntryText(out, "APK Hash", Internal.getAppEnvironment().getApkHash());
            //insert the device information
            writeEntry(out, "Rooted", DeviceUtil.isRooted());
            writeEntry(out, "API level", Build.VERSION.SDK_INT);
            writeEntryText(out, "OS version", Build.VERSION.RELEASE);
            writeEntry(out, "ABI list", DeviceUtil.getAbiList());
            writeEntryText(out, "Manufacturer", Build.MANUFACTURER);
            writeEntryText(out, "Brand", Build.BRAND);
            writeEntryText(out, "Model", Build.MODEL);
            writeEntryText(out, "Build fingerprint", Build.FINGERPRINT);
            writeEntry(out, "Android Id", Internal.getAppEnvironment().getAndroidId());

            writeEntry(out, "MRN JS Details", Utils.getMrnJsDetails(Metrics.getInstance().getMrnJsInfo()));

            writeEntry(out, "OOMPage", UserActionsProvider.getInstance().getOomPages());
            writeEntry(out, "appLaunched", UserActionsProvider.getInstance().isAppLaunched());
            Thread mainThd = Looper.getMainLooper().getThread();
            // When the crash happened off the main thread, the main thread's current stack is
            // appended as indented "at" lines under a "Main thread" heading.
            if (mainThread.getId() != mainThd.getId()) {
                StackTraceElement[] stackTraceElements = mainThd.getStackTrace();
                StringBuilder stringBuilder = new StringBuilder();
                for (StackTraceElement element : stackTraceElements) {
                    stringBuilder.append("    at ").append(element.toString()).append("\n");
                }
                out.write(("Main thread").getBytes("UTF-8"));
                out.write("\n".getBytes("UTF-8"));
                out.write(stringBuilder.toString().getBytes("UTF-8"));
                out.write("\n".getBytes("UTF-8"));
            }
            // For OutOfMemoryError, /proc/<pid>/maps is copied raw in 1 KB chunks; an IOException
            // writes a marker instead, and a newline closes the section either way.
            if (throwable instanceof OutOfMemoryError) {
                out.write(("Memory map").getBytes("UTF-8"));
                out.write("\n".getBytes("UTF-8"));
                byte[] buffer = new byte[1024];
                FileInputStream is = null;
                try {
                    is = new FileInputStream("/proc/" + pid + "/maps");
                    int count;
                    while ((count = is.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                } catch (IOException e) {
                    out.write(("IOException").getBytes("UTF-8"));
                } finally {
                    if (is != null) {
                        is.close();
                    }
                    out.write("\n".getBytes("UTF-8"));
                }
            }
            // Logcat is added only when maxStackDepth is positive; that same value is passed to
            // LogcatUtil.getLogcat.
            if (config.maxStackDepth > 0)
                writeEntry(out, "Logcat", LogcatUtil.getLogcat(pid, config.maxStackDepth));

            //mem info
            String memInfoReason = Utils.getMemoryInfo(pid);
            writeEntry(out, "Memory info", memInfoReason);

            //fd infos
            if (config.autoUploadEnabled) {
                writeEntry(out, "FD info", Utils.getFdInfo(pid));
            }
            if (config.verboseEnabled) {
                String otherThreads = Utils.getOtherThreadsInfo(mainThread, config.maxFileCount);
                writeEntry(out, "Other threads", otherThreads);
            }
            out.write("--- --- --- --- --- --- --- --- --- --- --- --- --- --- --- ---".getBytes("UTF-8"));
            out.write("\n".getBytes("UTF-8"));

            // Callback extras go after the closing separator line, outside the key-value block.
            out.write(Snare.getInstance().getCallbackExtras(stackTrace, true).getBytes("UTF-8"));
        } catch (Throwable t) {
            // Records the failure in the file; if out is null because opening failed, this attempt
            // throws and is ignored.
            try {
                writeEntryText(out, "Catch Throwable", t.toString());
            } catch (Throwable e) {
            }
            Logger.getSnareLogger().e("java handleException crash when write file", t);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
            // Callbacks are notified whatever happened, with isWrited telling whether the stack
            // reached the file.
            Snare.getInstance().notifyCrash(stackTrace, isWrited, true);
            Log.d("JavaCrashHandler", "first thread write completed");
            // Set last, so threads waiting in uncaughtException are released only after the file
            // is closed and callbacks have returned.
            writeComplete = true;
        }
    }

    /**
     * Concatenation with "" turns null into "null" and otherwise uses toString, e.g.
     * writeEntry(out, "Pid", 1234) writes "Pid\n1234\n".
     */
    private void writeEntry(RandomAccessFile out, String title, Object object) throws Throwable {
        writeEntryText(out, title, "" + object);
    }

    /**
     * Each entry is a title line followed by a value line, both UTF-8; a null text becomes the
     * literal "null".
     */
    private void writeEntryText(RandomAccessFile out, String title, String text) throws Throwable {
        out.write(title.getBytes("UTF-8"));
        out.write("\n".getBytes("UTF-8"));
        out.write(text == null ? "null".getBytes("UTF-8") : text.getBytes("UTF-8"));
        out.write("\n".getBytes("UTF-8"));
    }

    @Override
    public void onBackground() {
        // Read by writeCrashReport as the "App state" entry.
        appState = BACKGROUND_LABEL;
    }

    @Override
    public void onForeground() {
        appState = FOREGROUND_LABEL;
    }
}
