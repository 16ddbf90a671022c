/*
 * Buffers push log lines and upload requests in one queue that a single background thread drains.
 * Lines go into one file per local day under the app's pushlog directory, and upload requests are
 * handed to short-lived sender threads. Each public entry point checks the global switch,
 * initialises lazily on first use, then enqueues a model and wakes the worker. Day files are named
 * by the millisecond value of local midnight; past days are gzip-compressed and files beyond the
 * retention window are deleted. An upload that cannot run on the current network, or that fails,
 * is saved in shared preferences and queued again at the next initialisation.
 */
package com.dianping.base.push.pushservice.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.base.push.pushservice.Push;
import com.dianping.logreportswitcher.LogReportSwitcher;
import com.meituan.metrics.traffic.hurl.HttpURLWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Key;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class NetworkLogCenter {

    /**
     * Appended to a day file's name to form its compressed copy, which is the file that uploads
     * read.
     */
    private static final String gzipSuffix = ".gzip";
    /**
     * uploadFile picks the test endpoint in beta environments and this one otherwise.
     */
    private static final String uploadUrlRelease = "https://logpush.example/sdklog/sdklogrpt";
    private static final String uploadUrlTest = "https://logpush-test.example/sdklog/sdklogrpt";
    private static final String uploadUrlFallback = "https://logpush-test.example/sdklog/sdklogrpt";

    private static final String logDirName = "pushlog";
    /**
     * pendingFileNameKey names the preferences file, and pendingFileKeyKey is the single entry in
     * it, holding at most one pending upload as JSON; each new save replaces the previous one.
     */
    private static final String pendingFileKeyKey = "PUSH_FILE_KEY";
    private static final String pendingFileNameKey = "PUSH_FILE_NAME";
    /**
     * writeLog drops new lines once this many entries are queued; send requests are added
     * regardless of this cap.
     */
    private static final int maxQueueSize = 50;
    /**
     * Seven days is 604,800,000 ms; a day file whose midnight value is at or before today's
     * midnight minus this is deleted at the first write of a new day.
     */
    private static final long logRetentionMillis = 1000L * 60 * 60 * 24 * 7; // 7天
    private static final int bufferSize = 1024;
    private static final int maxRetryCount = 3;
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes; once the current day file is larger than this, further
     * lines for that day are discarded.
     */
    private static final long maxLogFileSize = 5 * 1024 * 1024; // 5M
    /**
     * 52,428,800 bytes of free external storage must be available before any line is appended.
     */
    private static final long minFreeSpace = 50 * 1024 * 1024; // 50M

    /**
     * volatile so that double-checked locking in getInstance sees a fully constructed instance.
     */
    private static volatile NetworkLogCenter instance;

    private NetworkLogThread logThread;
    /**
     * SimpleDateFormat is not thread-safe, so each use of either formatter below synchronizes on
     * the formatter object.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd"); // 日期格式化工具
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"); // 日期+时间格式化工具
    private ConcurrentLinkedQueue<NetworkLogModel> logQueue = new ConcurrentLinkedQueue<>(); // 线程安全队列
    private Context context;
    /**
     * Stays null or empty until initLogCenter sets it; the enqueue and processing steps check it
     * and drop work while it is unset.
     */
    private String logDir; // 日志存储目录
    private SharedPreferences preferences; // 待上传日志元数据持久化
    private String deviceModel;
    private String osVersion;
    private int appVersion;
    /**
     * Set only after initLogCenter gets through setup without an exception; until then each public
     * call tries initialisation again.
     */
    private boolean initialized;
    private static String TAG = "PushLogCenter";
    /**
     * Supplies the current network type, which both gates uploads and is sent as a request header.
     */
    private NetworkInfoHelper networkInfoHelper;

    private NetworkLogCenter() {
        // 私有构造函数用于单例模式
    }

    /**
     * 获取NetworkLogCenter的单例实例
     * @return NetworkLogCenter实例
     */
    public static NetworkLogCenter getInstance() {
        if (instance == null) {
            synchronized (NetworkLogCenter.class) {
                if (instance == null) {
                    instance = new NetworkLogCenter();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化设备信息
     * 收集设备型号、系统版本和应用版本
     * @param context 上下文
     */
    private void initDeviceInfo(Context context) {
        deviceModel = Build.MODEL;
        osVersion = String.valueOf(Build.VERSION.SDK_INT);
        appVersion = Util.getAppVersionCode(context);
    }

    /**
     * 将发送日志的行为加入队列
     * @param sendAction 发送日志的行为数据
     */
    private void enqueueSendAction(SendAction sendAction) {
        // With logging switched off, any queued entries are discarded, so nothing pending is
        // written or sent later.
        if (!NetLogGlobal.isLogEnabled()) {
            if (!logQueue.isEmpty()) {
                logQueue.clear();
            }
            return;
        }

        // Locking the class serializes lazy initialisation across callers; the lock is reentrant,
        // which matters because restorePendingSend reaches this point from inside initLogCenter.
        if (!initialized) {
            synchronized (NetworkLogCenter.class) {
                initLogCenter();
            }
        }
        // Requests are dropped when no log directory could be set up, for example when external
        // storage was not mounted at initialisation.
        if (!TextUtils.isEmpty(logDir) && sendAction != null && sendAction.isValid()) {
            NetworkLogModel model = new NetworkLogModel();
            model.action = Action.SEND; // 设置操作类型为发送
            model.sendAction = sendAction;
            logQueue.add(model);
            if(logThread!=null){
                logThread.wakeUp();
            }
        }
    }

    /**
     * 获取当天日期的毫秒数（仅日期部分）
     * @return 当天00:00:00的毫秒数
     */
    public long getTodayMillis() {
        long now = System.currentTimeMillis();
        String nowDate;
        // Formatting now as yyyy-MM-dd and parsing it back truncates to local midnight, for
        // example 15:30 on some day becomes that day's 00:00:00.000 in the default time zone.
        synchronized (dateFormat) {
            nowDate = dateFormat.format(new Date(now));
        }
        return parseDateToMillis(nowDate);
    }

    /**
     * 初始化日志中心
     * 创建日志目录和日志处理线程
     */
    private void initLogCenter() {
        // Falls back to the context registered through NetLogGlobal.init; without one the method
        // returns early and initialized stays false, so the next public call retries.
        if (context == null) {
            context = NetLogGlobal.getContext();
        }

        Context ctx = context;
        // By operator precedence this reads (initialized && logDir != null) || ctx == null.
        if (initialized && logDir != null || ctx == null) {
            return;
        }

        try {
            networkInfoHelper = new NetworkInfoHelper(ctx);
            initDeviceInfo(ctx);
            preferences = ctx.getSharedPreferences(pendingFileNameKey, Context.MODE_PRIVATE);

            // The directory is only set up when external storage reports mounted and an external
            // files directory exists; the path itself is the internal files directory plus
            // pushlog.
            if (TextUtils.isEmpty(logDir) && "mounted".equals(Environment.getExternalStorageState())) {
                File externalDir = ctx.getExternalFilesDir(null);
                if (externalDir != null && !TextUtils.isEmpty(externalDir.getAbsolutePath())) {
                    logDir = context.getFilesDir().getPath() + File.separator + logDirName; // 构建日志目录路径
                    if (!TextUtils.isEmpty(logDir)) {
                        File dir = new File(logDir);
                        if (!dir.exists() && !dir.isDirectory()) {
                            dir.mkdirs(); // 创建目录
                        }
                    }
                    // This queues again the upload saved by an earlier run; its enqueue call
                    // re-enters initLogCenter, which finds logDir already set, skips this block
                    // and starts the worker before returning here.
                    restorePendingSend();
                }
            }

            if (logThread == null) {
                logThread = new NetworkLogThread("Push-NetworkLogThread");
                logThread.start(); // 启动日志处理线程
            }
            initialized = true;
        } catch (Exception e) {
            // A failure leaves initialized false, so the next public call repeats setup.
            e.printStackTrace();
        }
    }

    /**
     * 获取当前时间的字符串表示
     * @return 当前时间的字符串
     */
    private String getCurrentTimestamp() {
        long now = System.currentTimeMillis();
        synchronized (dateTimeFormat) {
            return dateTimeFormat.format(new Date(now));
        }
    }

    /**
     * 格式化日志行内容
     * @param logContent 日志内容
     * @return 格式化后的日志行
     */
    private String formatLogLine(String logContent) {
        // Produces a line such as yyyy-MM-dd HH:mm:ss.SSS, a tab, then the caller's text.
        return getCurrentTimestamp() + "\t" + logContent;
    }

    /**
     * 检查指定日志文件是否存在
     * @param logDate 日志日期标识
     * @return 文件是否存在
     */
    private boolean hasLogFile(String logDate) {
        // logDate is resolved against logDir, so callers pass a bare file name such as a
        // midnight-millis string.
        boolean hasFile = false;
        if (!TextUtils.isEmpty(logDir)) {
            File logFile = new File(logDir + File.separator + logDate);
            if (logFile != null && logFile.exists() && logFile.isFile()) {
                hasFile = true;
            }
        }
        return hasFile;
    }

    /**
     * 恢复待发送的日志上传任务
     * 应用重启后需要恢复之前未完成的发送任务
     */
    private void restorePendingSend() {
        try {
            if (preferences != null) {
                String pendingData = preferences.getString(pendingFileKeyKey, null);
                if (!TextUtils.isEmpty(pendingData)) {
                    JSONObject jsonObject = new JSONObject(pendingData);
                    SendAction sendAction = new SendAction();
                    sendAction.date = jsonObject.optString("date");
                    sendAction.sendDate = jsonObject.optString("sendDate");
                    sendAction.unionId = jsonObject.optString("unionId");
                    sendAction.uploadNetwork = jsonObject.optString("uploadNetwork");
                    // 清除本地保存的信息
                    preferences.edit().remove(pendingFileKeyKey).apply();
                    enqueueSendAction(sendAction);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 对日志文件进行压缩
     * @param dateStr 日志日期字符串
     * @param shouldDelete 压缩后是否删除原文件
     */
    private void compressLogFile(String dateStr, boolean shouldDelete) {
        // Cleanup passes shouldDelete true for past days, leaving only the .gzip;
        // processSendAction passes false, so the plain day file stays available for further
        // writes.
        if (!TextUtils.isEmpty(logDir) && !TextUtils.isEmpty(dateStr)) {
            String sourceFilePath = logDir + File.separator + dateStr;
            File sourceFile = new File(sourceFilePath);
            if (sourceFile != null && sourceFile.exists() && sourceFile.isFile()) {
                String compressedFilePath = logDir + File.separator + dateStr + gzipSuffix;
                if (hasLogFile(compressedFilePath) && shouldDelete) {
                    sourceFile.delete(); // 压缩文件已存在，删除原文件
                } else if (Util.compressFile(sourceFilePath, compressedFilePath) && shouldDelete) {
                    sourceFile.delete(); // 压缩成功后删除原文件
                }
            }
        }
    }

    /**
     * 日志处理线程，依次处理队列中的写入和发送操作
     */
    private class NetworkLogThread extends Thread {

        /**
         * Monitor the worker waits on while the queue is empty, and the object that wakeUp and
         * stopThread notify.
         */
        private Object lock = new Object();
        private boolean running = true;
        /**
         * Local midnight in ms of the day being written, which also names the current day file; it
         * starts at zero, so the first write always runs cleanup.
         */
        private long lastWriteDay;
        /**
         * Kept open across writes of the same day; closed on a day change or when the day file had
         * to be created again.
         */
        private FileWriter fileWriter;
        /**
         * True while the worker handles an entry; wakeUp skips notifying then, because the worker
         * polls again before it waits.
         */
        private volatile boolean busy;

        NetworkLogThread(String name) {
            super(name);
        }

        private void processModel(NetworkLogModel model) {
            // Entries are skipped when the directory is unset or when the model lacks the payload
            // its action needs.
            if (!TextUtils.isEmpty(logDir) && model.isValid()) {
                if (model.action == Action.WRITE) {
                    writeLogToFile(model.writeAction.content);
                } else if (model.action == Action.SEND) {
                    processSendAction(model.sendAction);
                }
            }
        }

        private void writeLogToFile(String logLine) {
            Log.d(TAG, "doWriteLog2File");
            // Runs once per new local day, including the very first write of the process.
            if (lastWriteDay < getTodayMillis()) {
                // 清除超过保留期限的日志
                long cutoff = getTodayMillis() - logRetentionMillis;
                File logDirFile = new File(logDir);
                if (logDirFile.isDirectory()) {
                    String[] files = logDirFile.list();
                    if (files != null) {
                        for (String filePath : files) {
                            try {
                                if (!TextUtils.isEmpty(filePath)) {
                                    // Names are <midnight millis> or <midnight millis>.gzip, so
                                    // the part before the first dot is the day; a name that is not
                                    // a number throws, and the catch below skips it.
                                    String[] parts = filePath.split("\\.");
                                    if (parts != null) {
                                        long timestamp = new Long(parts[0]).longValue();
                                        // With today's midnight T, a file for T minus 7 days or
                                        // earlier is deleted, a plain file for T minus 3 days is
                                        // compressed and its original removed, and today's file is
                                        // left as is.
                                        if (timestamp <= cutoff) {
                                            // 删除过期日志文件
                                            File file1 = new File(logDir + File.separator + filePath);
                                            file1.delete();
                                        } else if (parts.length == 1 && timestamp != getTodayMillis()) {
                                            // 压缩非当天的未压缩日志文件
                                            compressLogFile(filePath, true);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // 忽略解析错误
                            }
                        }
                    }
                }
                // The writer is closed so that the next write opens the new day's file.
                lastWriteDay = getTodayMillis();
                try{
                    if(fileWriter!=null){
                        fileWriter.close();
                    }
                }catch (IOException e){
                    e.printStackTrace();
                }
                fileWriter = null;
            }

            try {
                boolean createIfNeeded = false;

                // The file name is the midnight value itself, matching the date field that send
                // requests carry.
                File logFile = new File(logDir + File.separator + lastWriteDay);
                // A missing file, whether new for the day or removed meanwhile, is created, and
                // any writer on the old handle is dropped so that a new one appends to the fresh
                // file.
                if (!logFile.exists() && !logFile.isFile()) {
                    logFile.createNewFile();
                    createIfNeeded = true;
                    if(fileWriter!=null){
                        fileWriter.close();
                    }
                    fileWriter = null;
                }

                if (fileWriter == null) {
                    // Append mode keeps lines written earlier in the day or by an earlier process.
                    fileWriter = new FileWriter(logFile,true);
                 }

                // Only a freshly created empty file gets the header, so each day file starts with
                // one JSON line describing device, OS, app version, union id and SDK.
                if (createIfNeeded && logFile.length() == 0) {
                    // 如果是新创建的文件并且当前文件为空，则在第一行写入设备信息
                    String unionId = NetLogGlobal.getUnionId();
                    String deviceInfo = buildDeviceJson(unionId);
                    fileWriter.write(deviceInfo + "\n");
                }

                // 检查文件大小是否超过限制
                if (logFile.exists() && logFile.isFile() && logFile.length() > maxLogFileSize) {
                    // 达到最大限制，不再写入
                } else if (hasEnoughSpace()) {
                    // Reached only when the file is at most 5,242,880 bytes and more than
                    // 52,428,800 bytes are free; otherwise the line is lost.
                    if (fileWriter != null) {
                        fileWriter.write(logLine + "\n");
                        // Flushing every line keeps the file complete for compression and upload
                        // even though the writer stays open.
                        fileWriter.flush();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        private boolean isBusy() {
            return busy;
        }

        private void wakeUp() {
            if(!busy){
                synchronized (lock) {
                    lock.notify();
                }
            }
        }

        private void stopThread(){
            running = false;
            synchronized (lock) {
                lock.notify();
            }
        }

        @Override
        public void run() {
            super.run();
            while (running) {
                // Poll, process and the isEmpty re-check all run under lock, so an entry added
                // meanwhile is either polled on the next pass or its notify arrives once wait
                // releases the lock.
                synchronized (lock) {
                    try{
                        NetworkLogModel log = logQueue.poll();
                        if(log!=null && !TextUtils.isEmpty(logDir)){
                            busy = true;
                            processModel(log);
                        } else {
                            busy = false;
                            if (logQueue.isEmpty()) {
                                lock.wait();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On any exception this worker starts a replacement that drains the same
                        // queue, then ends its own loop.
                        logThread = new NetworkLogThread("Push-NetworkLogThread");
                        logThread.start();
                        running = false;
                        busy = false;
                    }
                }
            }
        }
    }

    /**
     * 处理发送动作
     * 根据当前网络状态决定直接发送或保存待发送
     * @param sendAction 发送动作数据
     */
    private void processSendAction(SendAction sendAction) {
        Log.d(TAG, "doSendLog2Net");
        if (!TextUtils.isEmpty(logDir)) {
            if (sendAction != null && sendAction.isValid()) {
                // Uploads read the compressed copy <date>.gzip, not the plain day file.
                String fullPath = logDir + File.separator + sendAction.date + gzipSuffix;
                // uploadNetwork is a comma-separated list, and the upload proceeds only if one
                // entry equals the current network type ignoring case, for example a list WIFI,4G
                // accepts a current type reported as wifi.
                String[] allowedNetworks = sendAction.uploadNetwork.split(",");

                if (allowedNetworks != null && allowedNetworks.length > 0) {
                    boolean allowed = false;
                    String currentNetware = networkInfoHelper.getNetworkType();

                    for (String net : allowedNetworks) {
                        if (currentNetware.equalsIgnoreCase(net)) {
                            allowed = true;
                        }
                    }
                    if (allowed) {
                        File tempFile = new File(fullPath);
                        // 检查非压缩文件是否存在,如果存在则进行压缩
                        if (hasLogFile(sendAction.date)) {
                            compressLogFile(sendAction.date, false);
                        }
                        if (tempFile != null && tempFile.exists()) {
                            if (tempFile.isFile()) {
                                // Each upload gets its own thread, so the network request does not
                                // hold up the queue worker.
                                SendLogThread sendLogThread = new SendLogThread(sendAction); // 创建发送线程
                                sendLogThread.start(); // 启动发送线程
                            }
                        }
                    } else {
                        // On a non-matching network the task is stored and queued again only at
                        // the next initialisation, not when the network changes.
                        savePendingSend(sendAction); // 保存待发送任务
                    }
                }
            }
        }
    }

    /**
     * 保存发送动作
     * @param sendAction 发送动作
     */
    private void savePendingSend(SendAction sendAction) {
        if (preferences != null) {
            if (sendAction != null && sendAction.isValid()) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("date", sendAction.date);
                    json.put("unionId", sendAction.unionId);
                    json.put("sendDate", sendAction.sendDate);
                    json.put("uploadNetwork", sendAction.uploadNetwork);

                    preferences.edit().putString(pendingFileKeyKey, json.toString()).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 检查存储空间是否足够
     * @return 存储空间是否足够
     */
    private boolean hasEnoughSpace() {
        boolean hasSpace = false;
        Context curContext = NetLogGlobal.getContext();
        // Returns false without a registered context or mounted external storage, and that stops
        // every line write.
        if (curContext != null) {
            try {
                String status = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(status)) {
                    File directory = Environment.getExternalStorageDirectory();
                    if (directory != null) {
                        StatFs stat = new StatFs(directory.getPath());
                        // The getters return int, but the product is computed in long; for
                        // example, 4096-byte blocks times 20,000 free blocks gives 81,920,000
                        // bytes, which passes the 52,428,800-byte threshold.
                        long blockSize = stat.getBlockSize();
                        long availableBlocks = stat.getAvailableBlocks();
                        long available = availableBlocks * blockSize; // 剩余空间
                        if (available > minFreeSpace) {
                            hasSpace = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return hasSpace;
    }

    /**
     * 构建设备信息JSON
     * @param unionId 联合ID
     * @return 设备信息JSON字符串
     */
    private String buildDeviceJson(String unionId) {
        // Stays empty if building the JSON throws, in which case the header line is just a
        // newline.
        String deviceInfo = "";
        try {
            JSONObject json = new JSONObject();
            json.put("model", deviceModel); // 设备型号
            json.put("os", osVersion); // 操作系统版本
            json.put("version", appVersion); // 应用版本
            json.put("PushToken", unionId); // 用户ID
            json.put("PhoneType", "1"); // 手机类型
            json.put("SdkVersion", Push.SDK_VERSION); // SDK版本
            json.put("AppName", context.getPackageName()); // 应用名称

            deviceInfo = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceInfo;
    }

    /**
     * 写入日志数据（供外部调用）
     * @param info 日志内容
     */
    public void writeLog(String info) {
        // Writes are also gated by the push report switch; sendLogData does not check it.
        if (!LogReportSwitcher.getInstance().isEnabled("push")) {
            return;
        }

        if (!NetLogGlobal.isLogEnabled()) {
            if (!logQueue.isEmpty()) {
                logQueue.clear();
            }
            return;
        }

        if (!initialized) {
            synchronized (NetworkLogCenter.class) {
                initLogCenter();
            }
        }
        if (!TextUtils.isEmpty(logDir)) {
            NetworkLogModel log = new NetworkLogModel();
            log.action = Action.WRITE; // 设置操作类型为写入
            WriteAction writeAction = new WriteAction();
            writeAction.content = formatLogLine(info);
            log.writeAction = writeAction;
            // Beyond maxQueueSize pending entries the line is dropped instead of blocking the
            // caller.
            if(logQueue.size() < maxQueueSize){
                logQueue.add(log);
                if(logThread!=null){
                    logThread.wakeUp();
                }
            }
        }
    }

    /**
     * 发送日志数据（供外部调用）
     * @param sendDate 发送日期
     * @param fileDate 未使用的参数
     * @param uploadNetwork 上传网络类型
     */
    public void sendLogData(String sendDate, String fileDate, String uploadNetwork) {
        if (!NetLogGlobal.isLogEnabled()) {
            if (!logQueue.isEmpty()) {
                logQueue.clear();
            }
            return;
        }

        if (!initialized) {
            synchronized (NetworkLogCenter.class) {
                initLogCenter();
            }
        }
        String deviceId = NetLogGlobal.getUnionId(); // 获取设备ID

        // Uploads need a non-empty union id, since it becomes the PushToken header and
        // SendAction.isValid rejects an empty one.
        if (!TextUtils.isEmpty(logDir) && !TextUtils.isEmpty(deviceId)) {
            // 解析发送日期为毫秒值
            long sendDateMillis = parseDateToMillis(sendDate);
            if (sendDateMillis > 0) {
                NetworkLogModel log = new NetworkLogModel();
                SendAction sendAction = new SendAction();
                sendAction.unionId = deviceId;
                sendAction.date = "" + sendDateMillis;
                sendAction.sendDate = sendDate;
                sendAction.uploadNetwork = uploadNetwork;
                log.action = Action.SEND; // 设置操作类型为发送
                log.sendAction = sendAction;
                logQueue.add(log);
                if(logThread!=null){
                    logThread.wakeUp();
                }
            }
        }
    }

    /**
     * 解析日期字符串为毫秒值
     * @param date 日期字符串
     * @return 毫秒值
     */
    public long parseDateToMillis(String date) {
        long millis = 0;
        try {
            synchronized (dateFormat) {
                // Returns 0 for text that does not parse as yyyy-MM-dd.
                millis = dateFormat.parse(date).getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }

    /**
     * 日志操作类型枚举
     */
    private enum Action {
        WRITE,   // 写入操作
        SEND     // 发送操作
    }

    /**
     * 网络日志模型
     */
    private class NetworkLogModel {
        /**
         * Valid only when the payload matching the action is present and valid itself;
         * processModel skips anything else.
         */
        private boolean isValid() {
            boolean isValid = false;
            if (action != null) {
                if (action == Action.SEND) {
                    if (sendAction != null && sendAction.isValid()) {
                        isValid = true;
                    }
                } else if (action == Action.WRITE) {
                    if (writeAction != null && writeAction.isValid()) {
                        isValid = true;
                    }
                }
            }
            return isValid;
        }
        private Action action; // 操作类型
        private WriteAction writeAction; // 写入操作数据
        private SendAction sendAction; // 发送操作数据
    }

    /**
     * 写入操作数据
     */
    private class WriteAction {
        private String content; // 写入的内容

        private boolean isValid() {
            return !TextUtils.isEmpty(content);
        }
    }

    /**
     * 发送操作数据
     */
    private class SendAction {
        private String unionId; // 联合ID
        private String date; // 日志日期标识
        private String sendDate; // 发送日期
        private String uploadNetwork; // 上传网络类型

        /**
         * Requires the day, the requested date and the union id; the network list is not part of
         * this check.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(date) && !TextUtils.isEmpty(sendDate) && !TextUtils.isEmpty(unionId);
        }
    }

    /**
     * 发送日志线程
     */
    private class SendLogThread extends Thread {

        /**
         * One buffer serves file reads and response reads, including retries, because all of them
         * run on this thread.
         */
        private byte[] buffer = new byte[bufferSize]; // 读取缓冲区
        private SendAction sendAction; // 发送行为数据
        /**
         * Counts attempts across the recursive uploadFile calls.
         */
        private int retryCount; // 重试计数
        private String filePath;

        /**
         * 构造函数
         * @param sendAction 发送行为数据
         */
        public SendLogThread(SendAction sendAction) {
            retryCount = 0;
            if (!TextUtils.isEmpty(logDir)) {
                this.sendAction = sendAction;

            }
            // Path of the compressed day file that is streamed as the request body.
            filePath = new String(logDir + File.separator + sendAction.date + gzipSuffix);
        }

        /**
         * 创建AES密钥
         * @param key 密钥字节数组
         * @return AES密钥
         * @throws Exception 密钥创建异常
         */
        private Key genKey(byte[] key) throws Exception {
            return new SecretKeySpec(key, "AES");
        }

        /**
         * 上传日志文件
         */
        private boolean uploadFile() {
            // Each call increments retryCount, and after an exception or a 200 response whose
            // status is not success it calls itself while the count is at most 3, so at most four
            // attempts run; a non-200 code fails with no retry.
            boolean success = false;
            HttpURLConnection urlConnection = null;
            OutputStream outputStream = null;
            InputStream inputStream = null;
            FileInputStream inputCipherStream = null;
            try {
                retryCount++;
                URL url = new URL(Push.isBetaEnv(context) ? uploadUrlTest : uploadUrlRelease); // 设置上传URL
                urlConnection = (HttpURLConnection) HttpURLWrapper.wrap(url.openConnection());

                urlConnection.addRequestProperty("Content-Type", "binary/octet-stream");
                urlConnection.addRequestProperty("PushToken", sendAction.unionId); // 用户ID
                urlConnection.addRequestProperty("logdate", sendAction.sendDate); // 日志日期
                urlConnection.addRequestProperty("PhoneType", "1"); // 手机类型
                urlConnection.addRequestProperty("SdkVersion", Push.SDK_VERSION); // SDK版本
                urlConnection.addRequestProperty("AppName", context.getPackageName()); // 应用名称
                urlConnection.addRequestProperty("networkType", networkInfoHelper.getNetworkType()); // 网络类型

                // A chunk length of 0 asks HttpURLConnection for its default chunk size, so the
                // file streams without its length being known in advance.
                urlConnection.setChunkedStreamingMode(0);
                // Both timeouts are 15 seconds per attempt.
                urlConnection.setReadTimeout(15000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                outputStream = urlConnection.getOutputStream();

                // 直接写入文件内容
                inputCipherStream = new FileInputStream(filePath); // 文件输入流
                if (inputCipherStream != null) {
                    int nCopySize;
                    while ((nCopySize = inputCipherStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, nCopySize); // 写入到HTTP连接
                    }
                    outputStream.flush(); // 刷新流
                }

                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    ByteArrayOutputStream tempOut = new ByteArrayOutputStream();
                    inputStream = urlConnection.getInputStream();
                    int nCopySize;

                    while ((nCopySize = inputStream.read(buffer)) != -1) {
                        tempOut.write(buffer, 0, nCopySize); // 写入到临时输出流
                    }
                    String result = new String(tempOut.toByteArray());
                    // The body must be JSON whose status is success; any other status retries, and
                    // a body that is not JSON throws into the catch, which also retries.
                    JSONObject jsonRes = new JSONObject(result);
                    if ("success".equals(jsonRes.optString("status"))) {
                        success = true;
                    } else {
                        success = false;
                        if (retryCount <= maxRetryCount) {
                            success = uploadFile(); // 重试上传
                        }
                    }
                } else {
                    success = false;
                }

                Log.d(TAG, "upload log : response code :" + responseCode);
            } catch (Exception e) {
                success = false;
                if (retryCount <= maxRetryCount) {
                    success = uploadFile(); // 重试上传
                }
            } finally {
                // Each recursive attempt closes its own streams and connection here, after any
                // nested retry has returned.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inputCipherStream != null) {
                    try {
                        inputCipherStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (urlConnection != null) {
                    urlConnection.disconnect(); // 断开连接
                }
            }
            return success;
        }

        @Override
        public void run() {
            super.run();
            if (sendAction != null && !TextUtils.isEmpty(sendAction.date + "") && !TextUtils.isEmpty(logDir)) {
                File file = new File(filePath);
                // If the .gzip is gone by the time this thread runs, nothing is sent and the task
                // is not saved again.
                if (file.exists() && file.isFile()) {
                    if (!uploadFile()) {
                        // A failure after all attempts stores the task for replay at the next
                        // initialisation, replacing any task saved earlier.
                        savePendingSend(sendAction); // 上传失败，保存发送动作
                    }
                }
            }
        }
    }
}
