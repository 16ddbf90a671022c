/*
 * Watches the process's virtual memory size and, when it crosses an ABI-dependent limit, captures
 * native allocation data, symbolizes the call stacks and uploads a combined report. init creates a
 * timestamped dump directory, starts the native recorder through LancerJNIBridge and schedules
 * vmSizeCheckTask every 10 seconds on LocalExecutor. When the task sees a high size it calls
 * analyzeNativeLeak, which dumps /proc/self/maps and starts two jobs on the same
 * NativeLeakMessage: parseNativeStack on its own thread and AnalyzeService. Their results come
 * back through handleLeakMessage and parseNativeStack, and uploadMallocResult merges them once
 * both have arrived.
 */
package com.meituan.android.nativeleak;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.meituan.android.memoryleakmonitor.AnalyzeService;
import com.meituan.android.memoryleakmonitor.LocalExecutor;
import com.meituan.android.memoryleakmonitor.Log;
import com.meituan.android.memoryleakmonitor.MemoryLeakMonitor;
import com.meituan.shadowsong.mss.MssCompletedCallback;
import com.meituan.shadowsong.mss.UploadManager;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.common.utils.CollectionUtils;
import com.sankuai.common.utils.FileUtils;
import com.sankuai.common.utils.IOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Native Leak Monitor Watcher
 */
public class NativeMemoryLeakWatcher {
    /**
     * Bound to the main looper so that toasts posted from worker threads and upload callbacks are
     * shown on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    // dumpDir
    private String dumpDir;
    private String packageName;
    private Context appContext;
    private String mapsFilePath;
    public static final String PROC_SELF_MAPS = "/proc/self/maps";
    public static final String LEAK_MONITOR_DIR = "leakmonitor";
    public static final String MAPS_FILE_NAME = "maps.txt";
    public static final String MALLOC_FILE_NAME = "malloc.txt";
    public static final String STACK_FRAME_FILE_NAME = "stack_frame.txt";
    public static final String NATIVE_MALLOC_PREFIX = "native_malloc_";
    public static final String NOT_DELETE_FILE_NAME = "not_delete";
    /**
     * Volatile because analyzeNativeLeak can read it from threads other than the caller of init;
     * it is set to true before the remaining fields are assigned.
     */
    private volatile boolean initialized;
    private NativeLeakHandler leakHandler;

    private static final NativeMemoryLeakWatcher instance = new NativeMemoryLeakWatcher();
    private static final int CHECK_INTERVAL_MS = 10000;
    /**
     * Elapsed-realtime timestamp of the last analysis; zero means none yet. Only vmSizeCheckTask
     * reads and writes it, so analyses are throttled to one per five minutes.
     */
    private long lastAnalyzeTime;


    /**
     * On API 23 and above this asks Process.is64Bit. Older releases instead call the hidden
     * ClassLoader.findLibrary("art") by reflection and report 64-bit when the resolved path
     * contains "lib64". Any reflection failure or a null path yields false. It reads appContext,
     * so init must have run first.
     */
    public boolean isRuntime64Bit() {
        if (Build.VERSION.SDK_INT >= 23) {
            return Process.is64Bit();
        } else {
            try {
                ClassLoader classLoader = this.appContext.getClassLoader();
                Method findLibraryMethod = ClassLoader.class.getDeclaredMethod("findLibrary", String.class);
                findLibraryMethod.setAccessible(true);
                String runtimeLibraryPath = (String) findLibraryMethod.invoke(classLoader, "art");
                if (runtimeLibraryPath != null) {
                    return runtimeLibraryPath.contains("lib64");
                } else {
                    return false;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Self-rescheduling check that runs on LocalExecutor every CHECK_INTERVAL_MS and passes each
     * reading to the native side.
     */
    private final Runnable vmSizeCheckTask = new Runnable() {
        int threshold = 0;
        @Override
        public void run() {
            // The threshold is chosen lazily on the first run and then cached. It is 16000000 for
            // a 64-bit runtime, 3600000 for a 32-bit process on a device that lists any 64-bit
            // ABI, and 2700000 otherwise.
            if (threshold == 0) {
                String abiStr = getSupportedAbis();
                // 阈值单位为KB
                if (isRuntime64Bit()) {
                    threshold = 16000000;
                } else if (abiStr.contains("64")) {
                    threshold = 3600000;
                } else {
                    threshold = 2700000;
                }
            }
            int vmSize = getVmSize();
            LancerJNIBridge.getInstance().updateVmSize(vmSize);
            // Example: a 32-bit process on a device listing arm64-v8a that reads 3700000 is above
            // 3600000, so it is flagged. A failed read returns -1 and never exceeds a threshold.
            boolean isVmSizeHigh = vmSize > threshold;
            if (isVmSizeHigh) {
                Log.debug("vmSize " + vmSize + " isNativeMemoryHigh " + isVmSizeHigh);
                // gc前看下vmSize是否超标，超过5分钟才分析一次
                Runtime.getRuntime().gc();
                final long currentTime = SystemClock.elapsedRealtime();
                // The first crossing always analyzes. After that, a run 200000 ms after the last
                // analysis is skipped, and one at 300000 ms or later analyzes again.
                if (lastAnalyzeTime == 0 || (currentTime - lastAnalyzeTime) >= 300000L) {
                    analyzeNativeLeak();
                    lastAnalyzeTime = currentTime;
                }
            }
            // Rescheduling happens on every run, including runs that analyzed, so monitoring never
            // stops once init has started it.
            LocalExecutor.getInstance().executeDelayed(this, CHECK_INTERVAL_MS);
        }
    };

    private NativeMemoryLeakWatcher() {
    }

    public static NativeMemoryLeakWatcher getInstance() {
        return instance;
    }

    /**
     * Only the first call has any effect. The check task is scheduled before the fields are filled
     * in, but its 10-second delay means appContext is normally set by the time isRuntime64Bit
     * reads it.
     */
    public void init(Context context) {
        if (initialized) {
            return;
        }
        Log.debug("NativeMemoryLeakWatcher init");
        initialized = true;
        LocalExecutor.getInstance().executeDelayed(vmSizeCheckTask, CHECK_INTERVAL_MS);
        packageName = context.getPackageName();
        dumpDir = createDumpDir(context);
        mapsFilePath = dumpDir + File.separator + MAPS_FILE_NAME;
        appContext = context.getApplicationContext();
        // Despite the variable name, this is the malloc.txt path; the native recorder writes
        // allocations there, and analyzeNativeLeak later reads it back as mallocFilePath.
        String mapsFileName = dumpDir + File.separator + MALLOC_FILE_NAME;
        LancerJNIBridge.getInstance().init(context, mapsFileName);
        // Keeps a copy of the memory map as it was at startup, written off the calling thread,
        // next to the maps.txt taken at analysis time.
        LocalExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                copyFileLines(PROC_SELF_MAPS, dumpDir + File.separator + "maps_init.txt", false);
            }
        });
    }

    public String getDumpDir() {
        return dumpDir;
    }

    /**
     * Builds a directory name from NATIVE_MALLOC_PREFIX plus the current local time as
     * year-month-day-hour-minute-second. The year is padded to four digits and every other field
     * to two, and the month gets +1 because Calendar.MONTH counts from zero. The directory is
     * created under cacheDir/leakmonitor.
     */
    private String createDumpDir(Context context) {
        Date currDate = new Date();
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(currDate);
        DecimalFormat df = new DecimalFormat("00");
        DecimalFormat df4 = new DecimalFormat("0000");
        String tempMallocFileDir = NATIVE_MALLOC_PREFIX + df4.format(calendar.get(Calendar.YEAR)) + "-"
                + df.format(calendar.get(Calendar.MONTH) + 1) + "-" + df.format(calendar.get(Calendar.DAY_OF_MONTH))
                + "-" + df.format(calendar.get(Calendar.HOUR_OF_DAY)) + "-" + df.format(calendar.get(Calendar.MINUTE))
                + "-" + df.format(calendar.get(Calendar.SECOND));
        File file = new File(context.getCacheDir().getAbsolutePath() + File.separator + LEAK_MONITOR_DIR + File.separator + tempMallocFileDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * Returns the device ABIs as one comma-separated string. Callers only test it with
     * contains("64").
     */
    public static String getSupportedAbis() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return TextUtils.join(",", Build.SUPPORTED_ABIS);
        } else {
            String abi = Build.CPU_ABI;
            String abi2 = Build.CPU_ABI2;
            if (TextUtils.isEmpty(abi2)) {
                return abi;
            } else {
                return abi + "," + abi2;
            }
        }
    }

    /**
     * @return statm首个字段 * 4，读取失败返回-1
     */
    public static int getVmSize() {
        int vmSize = 0;
        InputStream is = null;
        BufferedReader reader = null;
        try {
            // Reads the first field of statm, which is the total program size. For example, a line
            // starting "12345 " yields 49380.
            File file = new File("/proc/" + Process.myPid() + "/statm");
            is = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(is));
            String line = reader.readLine();
            // An empty file leaves the result at 0. Any error, including a non-numeric field, sets
            // it to -1.
            if (null != line) {
                String[] array = line.split(" ");
                vmSize = Integer.parseInt(array[0]) * 4;
            }
        } catch (Throwable e) {
            vmSize = -1;
            e.printStackTrace();
        } finally {
            try {
                if (null != is) {
                    is.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                if (null != reader) {
                    reader.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return vmSize;
    }

    /**
     * @param processName 进程名
     * @param fileDir 包含maps.txt、malloc.txt的目录
     */
    public static void reportLastFile(Context context, String processName, String fileDir) {
        Log.debug("reportLastFile putFile " + processName + " fileDir " + fileDir);
        if (TextUtils.isEmpty(processName) || TextUtils.isEmpty(fileDir)) {
            return;
        }
        NativeLeakMessage message = new NativeLeakMessage(true);
        // 写入not_delete标记文件
        String notDeleteName = fileDir + File.separator + NOT_DELETE_FILE_NAME;
        FileUtils.writeFile(notDeleteName, NOT_DELETE_FILE_NAME, false);
        message.threadName = fileDir;
        message.processName = processName;
        String mallocFileName = fileDir + File.separator + MALLOC_FILE_NAME;
        String mapsFilePath = fileDir + File.separator + MAPS_FILE_NAME;
        AnalyzeService.startNativeAnalysis(context,
                mallocFileName, mapsFilePath, message);
    }

    public void setLeakHandler(NativeLeakHandler leakHandler) {
        this.leakHandler = leakHandler;
    }

    public void stopMallocRecord2() {
        LancerJNIBridge.getInstance().stopMallocRecord();
    }

    public void flushLogFile() {
        LancerJNIBridge.getInstance().logFileFlush();
    }

    /**
     * Runs on a new thread so that native stack symbolization does not block the executor. If no
     * allocations are parsed, or no addresses are collected, nothing is written or uploaded.
     */
    private void parseNativeStack(final NativeLeakMessage message) {
        // parseMallocWithStack
        Thread thread = Jarvis.newThread("parseStackFrame", new Runnable() {
            @Override
            public void run() {
                List list = NativeMemoryHeapAnalysis.parseMalloc(LancerJNIBridge.getInstance().mallocFilePath);
                if (CollectionUtils.isEmpty(list)) {
                    return;
                }
                Set<Long> addressSet = NativeMemoryHeapAnalysis.collectAddresses(list);
                if (addressSet != null && addressSet.size() > 0) {
                    // The address set is unboxed into a primitive array because the native
                    // parseStackFrame call takes a long[]. The order follows the set's iterator.
                    long[] array = new long[addressSet.size()];
                    int index = 0;
                    Iterator<Long> iterator = addressSet.iterator();
                    while (iterator.hasNext()) {
                        Long value = iterator.next();
                        array[index] = value;
                        index++;
                    }
                    Log.debug("nativeParseStack start " + array.length);
                    final String output = dumpDir + File.separator + STACK_FRAME_FILE_NAME;
                    // Symbolized frames are written to stack_frame.txt in the current dump
                    // directory, and buildMallocStackReport then reads them to attach stacks to
                    // the parsed allocations.
                    LancerJNIBridge.getInstance().parseStackFrame(array, output);
                    Log.debug("nativeParseStack finish");
                    String result = NativeMemoryHeapAnalysis.buildMallocStackReport(list, output);
                    Log.debug("parseMallocWithStack finish");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.toast("Native调用栈反解完成", -1);
                        }
                    });
                    // time carries the stack report. uploadMallocResult needs both it and
                    // customMessage set on this same object before it uploads anything; each side
                    // sets its field and checks under the message's lock, so only the later uploads.
                    synchronized (message) {
                        message.time = result;
                        uploadMallocResult(message);
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Called by both result paths under the message lock. It does nothing until time, the stack
     * report, and customMessage, the analysis text, are both non-empty.
     */
    private void uploadMallocResult(NativeLeakMessage message) {
        if (!TextUtils.isEmpty(message.time) && !TextUtils.isEmpty(message.customMessage)) {
            // 解析完后直接上传结果到云端
            try {
                final String reportFileName = ("malloc_result_" + System.currentTimeMillis()) + ".txt";
                File malloc = new File(dumpDir + File.separator + reportFileName);
                // The report splices the stack section into the analysis text: everything before
                // the "Memory Map:" marker, then the stack report and a newline, then the text
                // from the marker onward. If the marker is absent, substring throws, the catch
                // below absorbs it, and nothing is uploaded.
                FileUtils.writeFile(malloc, message.customMessage.substring(0, message.customMessage.indexOf("Memory Map:")),
                        false);
                FileUtils.writeFile(malloc, message.time, true);
                FileUtils.writeFile(malloc, "\n", true);
                FileUtils.writeFile(malloc, message.customMessage.substring(message.customMessage.indexOf("Memory Map:")),
                        true);
                Log.info("malloc with stack result " + malloc.getAbsolutePath());
                UploadManager.init(appContext);
                // The upload is asynchronous. On success the report's storage link is copied to
                // the clipboard and a toast is posted to the main thread. On error only a console
                // line is printed.
                UploadManager.getInstance().upload(malloc, new MssCompletedCallback() {
                    @Override
                    public void onCompleted() {
                        String url = "https://storage.example/v1/BUCKET_ID_PLACEHOLDER/simple-perf/"
                                + reportFileName;
                        Log.info("reportNativeLeakMessage upload success " + url);
                        ClipboardManager clipboard = (ClipboardManager) appContext
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(url);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.toast("上传成功，分析结果链接已经复制到剪贴板", Toast.LENGTH_SHORT);
                            }
                        });
                    }

                    @Override
                    public void onError() {
                        System.out.println("MemoryLeakMonitor reportNativeLeakMessage upload failure");
                    }
                });
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Copies the file line by line and rewrites every line ending as '\n'. It is used on /proc
     * files, which are read as text. Errors are printed and can leave a partial destination file.
     */
    private static void copyFileLines(String src, String dest, boolean append) {
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        FileWriter fileWriter = null;
        try {
            fileReader = new FileReader(src);
            bufferedReader = new BufferedReader(fileReader);
            fileWriter = new FileWriter(dest, append);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                fileWriter.write(line);
                fileWriter.write('\n');
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(fileWriter);
            IOUtils.closeQuietly(bufferedReader);
            IOUtils.closeQuietly(fileReader);
        }
    }

    /**
     * A directory's contents are removed first, then the path itself is deleted. Failures are
     * printed, not thrown.
     */
    public static void deleteFileOrDir(String path) {
        try {
            File file = new File(path);
            if (file.isDirectory()) {
                FileUtils.deleteDirectory(file.getAbsolutePath());
            }
            FileUtils.deleteFile(file.getAbsolutePath());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void dumpProcMaps() {
        copyFileLines(PROC_SELF_MAPS, mapsFilePath, false);
    }

    /**
     * Before initialization it only logs and returns.
     */
    public void analyzeNativeLeak() {
        if (!initialized) {
            Log.debug("NativeMemoryLeakWatcher no init");
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.toast("开始分析内存数据", Toast.LENGTH_SHORT);
            }
        });
        Log.debug("onVmSizeThreshold");
        // Flushing the native log before copying the maps makes malloc.txt and maps.txt describe
        // roughly the same moment, which the analysis needs to resolve addresses.
        flushLogFile();
        dumpProcMaps();
        final NativeLeakMessage message = new NativeLeakMessage(packageName);
        message.setLibDir(MemoryLeakMonitor.currentActivityName);
        message.threadName = dumpDir;
        message.setVmSize(getVmSize());
        // Both jobs run concurrently on the same message object. Whichever finishes second
        // triggers the merged upload in uploadMallocResult.
        parseNativeStack(message);
        AnalyzeService.startNativeAnalysis(appContext,
                LancerJNIBridge.getInstance().mallocFilePath, mapsFilePath, message);
    }

    /**
     * Receives the AnalyzeService result, with versionName holding the path of the analysis output
     * file. Its contents become customMessage under the message lock, which pairs with the lock in
     * parseNativeStack so that the merged report is uploaded only once both parts are present.
     */
    public void handleLeakMessage(NativeLeakMessage leakMessage) {
        Log.debug("leakMessage result " + leakMessage.versionName);
        if (!TextUtils.isEmpty(leakMessage.versionName)) {
            // 将分析结果作为自定义消息合并
            synchronized (leakMessage) {
                leakMessage.customMessage = FileUtils.readFileWithLineBreaks(leakMessage.versionName);
                uploadMallocResult(leakMessage);
            }
        }
        // Enabled messages are uploaded through FileUploader. Otherwise the message goes to the
        // registered leakHandler, and nothing happens if none was set.
        if (leakMessage.enabled) {
            boolean result = FileUploader.uploadFile(leakMessage.processName, leakMessage.versionName);
            Log.debug("reportLastFile finished leakMessage result " + result + " leakMessage:\n" + leakMessage);
            // The directory of the running session is kept; a directory from an earlier run, as
            // passed to reportLastFile, is deleted after the upload.
            if (!TextUtils.equals(dumpDir, leakMessage.threadName)) {
                // 非当前目录的文件上传后删除
                deleteFileOrDir(leakMessage.threadName);
            }
        } else {
            if (leakHandler != null) {
                leakHandler.onNativeLeak(leakMessage);
            }
        }
    }
}
