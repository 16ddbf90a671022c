/*
 * Runs download tasks keyed by URL, folding tasks for one URL into a single network request and
 * fanning its result out to every live task that shares it. Public calls hand their work through
 * post to one serial worker, a HandlerThread or, with Jarvis, a single-thread executor, on which
 * the mergedTasks and taskStates maps are updated. dispatch runs a DownloadRunnable on a
 * fixed-size pool, and the runnable's events come back through the listener methods and are posted
 * to the worker again. handleSuccess and handleFailure then save each task's response to the
 * ResultStore and report it. downloadSync blocks on this flow, and direct tasks can bypass it.
 */
package com.sankuai.statictunnel.download;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.statictunnel.LogAndMonitor.Logger2;
import com.sankuai.statictunnel.LogAndMonitor.StatsReporter;
import com.sankuai.statictunnel.StaticTunnel;
import com.sankuai.statictunnel.Tunnel.OkHttpTunnel.DefaultOkHttpTunnel;
import com.sankuai.statictunnel.Tunnel.Tunnel;
import com.sankuai.statictunnel.Tunnel.TunnelConfig;
import com.sankuai.statictunnel.common.ErrorCodes;
import com.sankuai.statictunnel.common.ResultStore;
import com.sankuai.statictunnel.common.TaskCallback;
import com.sankuai.statictunnel.utils.ConfigValidator;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Also acts as the listener for every DownloadRunnable it creates, so events from pool threads
 * return through onTaskStart, onProgress, onSuccess and onFail.
 */
public class DownloadManager extends AbstractDownloader implements DownloadRunnable.DownloadListener {
    /**
     * Holds a reference to each manager the constructor builds, the shared singleton included, so
     * none is collected while the list holds it.
     */
    @Keep
    private static final List<DownloadManager> INSTANCE_LIST = new ArrayList<>();
    private static final String TAG = "DownloadManager";
    /**
     * Maps a URL to every task waiting on that URL's request. The first entry is the task whose
     * runnable was submitted, and later entries were merged in. A key is present from dispatch
     * until the request's success, failure or last cancel removes it.
     */
    private final Map<String, List<DownloadTask>> mergedTasks = new ConcurrentHashMap<>();
    /**
     * Tracks the request for each URL: UN_START from dispatch until the runnable calls
     * onTaskStart, then START. It is removed together with the mergedTasks entry.
     */
    private final Map<String, TaskState> taskStates = new ConcurrentHashMap<>();
    private final StatsReporter reporter;
    /**
     * Created lazily by getHandler on the HandlerThread's looper, and volatile for that
     * double-checked creation.
     */
    private volatile Handler handler;
    /**
     * Null when Jarvis is enabled. post and checkHandlerThread compare it with the current thread.
     */
    private HandlerThread handlerThread;
    /**
     * Set only when Jarvis is enabled, where it replaces the HandlerThread as the serial worker.
     */
    private ExecutorService syncExecutor;
    private ThreadPoolExecutor downloadExecutor;
    /**
     * Use to store temp file for file task
     */
    private File tempFileDir;
    public final TunnelConfig config;
    /**
     * Shared by every DownloadRunnable, and also used directly for direct downloads and
     * cancellation.
     */
    final Tunnel tunnel;
    /**
     * Receives each task's start, progress and final response, keyed by task.getKey().
     */
    private final ResultStore resultStore;

    /**
     * Uses double-checked lazy creation on the volatile INSTANCE below with a default
     * TunnelConfig. Managers built through the public constructor are separate from this one.
     */
    public static DownloadManager getInstance() {
        if (INSTANCE == null) {
            synchronized (DownloadManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DownloadManager(new TunnelConfig());
                }
            }
        }
        return INSTANCE;
    }

    private static volatile DownloadManager INSTANCE;

    /**
     * Order matters here: the config is validated before anything uses it, and the worker exists
     * before any post can run. createTempFileDir needs StaticTunnel.getContext() to be available
     * already.
     */
    public DownloadManager(TunnelConfig config) {
        ConfigValidator.validate(config);
        this.reporter = StatsReporter.getInstance();
        this.reporter.init(config);
        this.tunnel = new DefaultOkHttpTunnel();
        this.tunnel.init(config);
        this.config = config;
        // With Jarvis enabled no HandlerThread exists, and post relies on syncExecutor.
        if (this.config.isJarvisEnabled()) {
            syncExecutor = Jarvis.newSingleThreadExecutor("st_download_worker");
        } else {
            handlerThread = new HandlerThread("st_download_worker");
            handlerThread.start();
        }
        initExecutor(config);
        createTempFileDir();
        resultStore = ResultStore.create(this.config);
        Logger2.info("DownloadManager:" + hashCode() + ", config:" + config.toString());
        INSTANCE_LIST.add(this);
    }

    /**
     * Puts the directory under the app cache dir at static_tunnel/temp_file. A failed mkdirs is
     * only logged and does not throw.
     */
    private void createTempFileDir() {
        String path = "static_tunnel" + File.separator + "temp_file";
        tempFileDir = new File(StaticTunnel.getContext().getCacheDir(), path);
        if (!tempFileDir.exists()) {
            boolean created = tempFileDir.mkdirs();
            Logger2.info("DownloadManager:" + hashCode() + " creating temp file directory:" + created);
        }
    }

    /**
     * Without Jarvis, priorityQueue plus mergeQueue gives a TaskQueue, priorityQueue alone gives a
     * PriorityBlockingQueue ordered by TaskComparator, and otherwise a FIFO LinkedBlockingQueue is
     * used. Core and max size are both maxThreads, so with these unbounded queues the pool grows
     * to maxThreads threads and then queues every further runnable.
     */
    private void initExecutor(final TunnelConfig config) {
        BlockingQueue<Runnable> queue;
        if (config.priorityQueue) {
            if (config.mergeQueue) {
                queue = new TaskQueue();
            } else {
                queue = new PriorityBlockingQueue<>(11, new TaskComparator());
            }
        } else {
            queue = new LinkedBlockingQueue<>();
        }
        final int maxThreads = config.getMaxThreads();
        // The Jarvis pool always gets a TaskComparator priority queue, whatever priorityQueue and
        // mergeQueue say, so the queue chosen above is not used on this path.
        if (config.isJarvisEnabled()) {
            final PriorityBlockingQueue<Runnable> jarvisQueue = new PriorityBlockingQueue<>(11, new TaskComparator());
            downloadExecutor = Jarvis.newThreadPoolExecutor(
                    "st_download_jarvis",
                    maxThreads,
                    maxThreads,
                    60L,
                    TimeUnit.SECONDS,
                    jarvisQueue);
        } else {
            downloadExecutor = new ThreadPoolExecutor(maxThreads,
                    maxThreads,
                    60L,
                    TimeUnit.SECONDS,
                    queue,
                    new ThreadFactory() {
                        // Numbers the threads st_download#1, st_download#2 and so on, in creation
                        // order.
                        private AtomicInteger threadCounter = new AtomicInteger(0);

                        @Override
                        public Thread newThread(Runnable runnable) {
                            return new Thread(runnable, "st_download#" + threadCounter.incrementAndGet());
                        }
                    });
        }
        // Lets even core threads exit after 60 idle seconds, so an idle manager keeps no pool
        // threads alive.
        downloadExecutor.allowCoreThreadTimeOut(true);
    }

    @Override
    public TunnelConfig getConfig() {
        return config;
    }

    @Override
    public void submit(final DownloadTask task) {
        post(new Runnable() {
            @Override
            public void run() {
                if (task.started) {
                    return;
                }
                task.started = true;
                reporter.onSubmit(task);
                String url = task.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    dispatch(url, task);
                } else {
                    // A null or empty URL is settled at once as failure -5000, without touching
                    // the maps.
                    DownloadResponse response = buildErrorResponse(
                            new IllegalArgumentException("url is null"),
                            -5000,
                            "Task:" + task.hashCode() + " url is null");
                    handleFailure(task, response);
                }
            }
        });
    }

    /**
     * 任务分发逻辑，如果是合并的，如果已经在请求队列中，则只加入队列，不提交请求
     * 如果是合并的，如果已经在等待队列中，如开启了队列优先级，则根据情况比较优先级
     * 如果是合并请求，如果开启了优先级队列，则判断优先级状态，如果优先级更高，则排到队列头部（不考虑阻塞等待的场景）
     */
    private void dispatch(String key, DownloadTask task) {
        // This only logs a warning when called off the worker thread; it does not stop the call.
        checkHandlerThread();
        // A task is merged only when merging is enabled, single-task mode is off, and a non-empty
        // list is already registered for the URL, meaning a request for it is queued or running.
        if (config.isMergeEnabled() && !config.isSingleTask() && mergedTasks.get(key) != null && mergedTasks.get(key).size() != 0) {
            List<DownloadTask> list = mergedTasks.get(key);
            task.merged = true;
            list.add(task);
            TaskState state = taskStates.get(key);
            // The shared request has already started, so the newcomer gets its start callbacks
            // now, because onTaskStart has already run for this URL.
            if (TaskState.START == state) {
                startCallbacks(task);
            } else {
                // 如果还没开始
                if (config.priorityQueue) {
                    // 队列中任务大于 1
                    if (downloadExecutor.getQueue().size() > 1) {
                        Logger2.info("merge blocking queue priority");
                        BlockingQueue<Runnable> queue = downloadExecutor.getQueue();
                        mergeIntoQueue(queue, task);
                    }
                }
            }
            StringBuilder builder = new StringBuilder();
            builder.append("Task:" + task.hashCode() + " was merged and added to list and download map, list size:" + list.size());
            for (DownloadTask mergedTask : list) {
                builder.append(";");
                builder.append(mergedTask.hashCode());
            }
            builder.append(";url:" + task.getUrl());
            Logger2.info(builder.toString());
        } else {
            // When merging is off, an existing list for the URL is still reused and the task
            // appended, so the first runnable for that URL to report settles every task in the
            // list.
            List<DownloadTask> list = mergedTasks.get(key);
            if (list == null) {
                list = new LinkedList<>();
                mergedTasks.put(key, list);
                taskStates.put(key, TaskState.UN_START);
            }
            list.add(task);
            // Only this task gets a runnable. Merged tasks never get one and learn the outcome
            // only through the fan-out in onSuccess or onFail.
            DownloadRunnable runnable = new DownloadRunnable(tunnel, task, config, tempFileDir);
            runnable.setListener(this);
            try {
                downloadExecutor.execute(runnable);
            } catch (Throwable t) {
                list.remove(task);
                if (list.isEmpty()) {
                    mergedTasks.remove(key);
                    taskStates.remove(key);
                }
                DownloadResponse response = buildErrorResponse(
                        new Exception("execute fail, may OOM"),
                        -5000,
                        "Task:" + task.hashCode() + " fail, msg:" + t.getMessage());
                handleFailure(task, response);
                return;
            }
            // Read after execute, so a positive size means runnables are waiting for a free
            // thread, and only then is a queue event reported.
            int waitQueueSize = downloadExecutor.getQueue().size();
            Logger2.info(TAG,
                    "Task:" + task.hashCode()
                            + ";waitQueueSize:" + waitQueueSize
                            + ";corePooleSize:" + downloadExecutor.getCorePoolSize()
                            + ";url:" + task.getUrl());
            if (waitQueueSize > 0) {
                reporter.onQueue(downloadExecutor.getCorePoolSize(), waitQueueSize);
            }
            Logger2.info("Task:" + task.hashCode() + " was added to queue and download map");
        }
    }

    /**
     * Finds the first queued runnable with the same URL and a lower priority, and raises it to the
     * new task's priority. A PriorityBlockingQueue only orders elements on insertion, so the
     * runnable is removed and re-offered under the new value. In a TaskQueue it stays in place and
     * only its priority field changes. Example: a queued priority 1 and a new priority 5 leave the
     * queued task at 5.
     */
    private void mergeIntoQueue(BlockingQueue<Runnable> queue, DownloadTask task) {
        for (Runnable runnable : queue) {
            if (!(runnable instanceof DownloadRunnable)) {
                continue;
            }
            DownloadRunnable downloadRunnable = (DownloadRunnable) runnable;
            if (task.getUrl().equals(downloadRunnable.getTask().getUrl())
                    && task.priority > downloadRunnable.getTask().priority) {
                Logger2.info("merge block queue task priority");
                boolean removed = !(queue instanceof TaskQueue) && queue.remove(downloadRunnable);
                downloadRunnable.getTask().priority = task.priority;
                if (removed) {
                    queue.offer(downloadRunnable);
                }
                break;
            }
        }
    }

    /**
     * Removes the task, matched by identity, from its URL's list. With no list, only a direct
     * task's tunnel call is cancelled and no failure is recorded. When the task was the last one
     * waiting, the URL entry is dropped and the tunnel call is cancelled on a pool thread rather
     * than the worker. Other merged tasks keep the request running.
     */
    private void cancelTask(final DownloadTask task, DownloadResponse response) {
        checkHandlerThread();
        String key = task.getUrl();
        List<DownloadTask> list = mergedTasks.get(key);
        if (list == null || list.isEmpty()) {
            if (task.direct) {
                tunnel.cancel(task);
            }
            return;
        }
        Iterator<DownloadTask> iterator = list.iterator();
        while (iterator.hasNext()) {
            DownloadTask mergedTask = iterator.next();
            Logger2.info(TAG, "task:" + task.hashCode() + " cancel, merge list task:" + mergedTask.hashCode());
            if (task == mergedTask) {
                iterator.remove();
            }
        }
        if (list.size() == 0) {
            mergedTasks.remove(key);
            taskStates.remove(key);
            downloadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    tunnel.cancel(task);
                }
            });
        }
        Logger2.info("canceled task:" + task.hashCode());
        // The cancelled task is settled with the -5001 response built in cancel, and later
        // fan-outs skip it because cancelled is set.
        handleFailure(task, response);
    }

    @Override
    public DownloadResponse downloadSync(final DownloadTask task) {
        // With directDownload on, direct tasks skip the queue, the worker thread and merging, and
        // run on the caller's thread.
        if (task.direct && config.directDownload) {
            // 如果是 direct task，则直接执行下载，并返回结果
            Logger2.info(TAG, "task:" + task.hashCode() + " direct download");
            return downloadDirect(task);
        }
        // A one-element array lets the anonymous callback hand the response back to this method.
        final DownloadResponse[] responses = new DownloadResponse[1];
        final Object lock = new Object();
        task.addCallback(new TaskCallback() {
            @Override
            public void onSuccess(DownloadResponse response) {
                responses[0] = response;
                synchronized (lock) {
                    lock.notify();
                }
            }

            @Override
            public void onFail(DownloadResponse response) {
                responses[0] = response;
                synchronized (lock) {
                    lock.notify();
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(long bytes, int progress) {

            }
        });
        long startTime = System.currentTimeMillis();
        task.sync = true;
        // sync is set before submit so the flag is already in place when the task is processed.
        submit(task);
        try {
            synchronized (lock) {
                // the callback may already have fired before we got here
                if (responses[0] == null) {
                    lock.wait(1000 * 25);
                }
            }
            // Elapsed milliseconds. The wait bounds it near 25000 unless the thread is
            // interrupted.
            long syncTime = (int) (System.currentTimeMillis() - startTime);
            Logger2.info("Task:" + task.hashCode() + " sync time:" + syncTime);
            // With no callback within the wait, the task is settled here as -5002 and reported
            // directly, since handleFailure did not run for it.
            if (responses[0] == null) {
                int errorCode = -5002;
                responses[0] = buildErrorResponse(new IllegalStateException("SYNC_TASK_UN_NOTIFY_EXCEPTION"),
                        errorCode,
                        "Task:" + task.hashCode() + " download fail, code:" + errorCode + " reason:sync task was not notified in 25 seconds after wait.");
                reporter.onFinish(task, errorCode, 0);
            }
        } catch (InterruptedException e) {
            // An interrupt keeps a response that already arrived. Otherwise -5104 is returned and
            // reported.
            if (responses[0] == null) {
                int errorCode = -5104;
                responses[0] = buildErrorResponse(e,
                        errorCode,
                        "Task:" + task.hashCode() + " download fail, code:" + errorCode + " reason:sync task was interrupted." + e.getMessage());
                reporter.onFinish(task, errorCode, 0);
            }
        }
        return responses[0];
    }

    /**
     * Runs the request on the caller's thread through tunnel.execute. Success means a 2xx code:
     * 206 / 100 = 2 counts, while 304 / 100 = 3 does not. A thrown exception is mapped to an error
     * code by ErrorCodes.
     */
    private DownloadResponse downloadDirect(DownloadTask task) {
        StatsReporter.getInstance().onStart(task);
        DownloadResponse response;
        try {
            TunnelResponse tunnelResponse = tunnel.execute(task, false);
            int code = tunnelResponse.getCode();
            boolean requestFinish = code / 100 == 2;
            response = new DownloadResponse.Builder()
                    .setSuccess(requestFinish)
                    .setFile(false)
                    .setHeaders(tunnelResponse.getHeaders())
                    .setUrl(tunnelResponse.getUrl())
                    .setCode(code)
                    .build();
            response.tunnelResponse = tunnelResponse;
            // only failed requests and HEAD requests are reported here
            if (!requestFinish || task.getMethod() == DownloadTask.Method.HEAD) {
                Logger2.info(TAG, "task:" + task.hashCode() + ";request finish:" + requestFinish + ";method:" + task.getMethod());
                StatsReporter.getInstance().onFinish(task, code, (int) tunnelResponse.getContentLength());
            }
        } catch (Exception e) {
            int code = ErrorCodes.fromException(e);
            Logger2.info(TAG, "task:" + task.hashCode() + ";fail code:" + code);
            response = buildErrorResponse(e, code, "exception message:" + e.getMessage());
            StatsReporter.getInstance().onFinish(task, code, 0);
        }
        // The task is attached on both paths so the caller can tell which request produced the
        // response.
        response.task = task;
        return response;
    }

    @Override
    public void cancel(final DownloadTask task) {
        // Direct tasks are cancelled straight at the tunnel, and a repeated cancel returns early.
        // The -5001 finish is reported with task.costTime as its third argument.
        if (task.direct && config.directDownload) {
            if (task.isCanceled()) {
                return;
            }
            Logger2.info(TAG, "task:" + task.hashCode() + " direct cancel");
            post(new Runnable() {
                @Override
                public void run() {
                    task.cancelled = true;
                    // cancel, 上报 fail
                    StatsReporter.getInstance()
                            .onFinish(task, -5001, (int) task.costTime);
                    tunnel.cancel(task);
                }
            });
            return;
        }
        // A non-direct cancel runs on the worker after any earlier submit of the task has run
        // there, so started shows whether that submit has already dispatched it.
        post(new Runnable() {
            @Override
            public void run() {
                int errorCode = -5001;
                DownloadResponse response = new DownloadResponse.Builder()
                        .setSuccess(false)
                        .setCode(errorCode)
                        .build();
                // Before dispatch the task is in no list, so only its failure is recorded, and
                // cancelled is not set on this path.
                if (!task.started) {
                    Logger2.info(TAG, "task:" + task.hashCode() + ";has no started");
                    handleFailure(task, response);
                    return;
                }
                task.cancelled = true;
                cancelTask(task, response);
            }
        });
    }

    /**
     * Use this to submit a task to the worker thread
     */
    @Override
    public void post(Runnable runnable) {
        if (config.isJarvisEnabled()) {
            if (syncExecutor != null) {
                syncExecutor.execute(runnable);
                return;
            }
        }
        if (handlerThread == Thread.currentThread()) {
            runnable.run();
        } else {
            getHandler().post(runnable);
        }
    }

    /**
     * Only a diagnostic: it logs a warning and carries on. It is skipped under Jarvis, where there
     * is no HandlerThread to compare with.
     */
    private void checkHandlerThread() {
        if (config.isJarvisEnabled()) {
            return;
        }
        if (handlerThread != Thread.currentThread()) {
            Logger2.warn(TAG, "called must be in the handler thread.");
        }
    }

    /**
     * Needs a non-null handlerThread, which the constructor creates only when Jarvis is off.
     */
    private Handler getHandler() {
        if (handler == null) {
            synchronized (this) {
                if (handler == null) {
                    handler = new Handler(handlerThread.getLooper());
                }
            }
        }
        return handler;
    }

    /**
     * Every error response built here is also logged at error level with its message and
     * exception.
     */
    private DownloadResponse buildErrorResponse(Exception e, int errorCode, String message) {
        DownloadResponse response = new DownloadResponse.Builder()
                .setSuccess(false)
                .setException(e)
                .setCode(errorCode)
                .build();
        Logger2.error(message, e);
        return response;
    }

    /**
     * Joins the URL, the task hash, the current time and the URL again, then URL-encodes the
     * result. UTF-8 is a charset every Java runtime must support, so the fallback name is not
     * reached in practice.
     */
    private String buildTempFileName(DownloadTask task) {
        String finalKey = task.getUrl() + task.hashCode() + System.currentTimeMillis() + task.getUrl();
        try {
            finalKey = URLEncoder.encode(finalKey, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            finalKey = "temp.error";
        }
        return finalKey;
    }

    @Override
    public void onTaskStart(final DownloadTask task) {
        post(new Runnable() {
            @Override
            public void run() {
                List<DownloadTask> list = mergedTasks.get(task.getUrl());
                if (list == null) {
                    return;
                }
                taskStates.put(task.getUrl(), TaskState.START);
                for (DownloadTask task : list) {
                    startCallbacks(task);
                }
            }
        });
    }

    @Override
    public void onProgress(final DownloadTask task, final long currentSize, final long totalSize) {
        post(new Runnable() {
            @Override
            public void run() {
                List<DownloadTask> list = mergedTasks.get(task.getUrl());
                if (list == null) {
                    return;
                }
                for (DownloadTask task : list) {
                    if (task.isCanceled()) {
                        continue;
                    }
                    resultStore.updateProgress(task.getKey(), currentSize, (int) totalSize);
                }
            }
        });

    }

    @Override
    public void onSuccess(final DownloadTask task, final DownloadResult result) {
        post(new Runnable() {
            @Override
            public void run() {
                // Removing the list first ends the merge window, so a task dispatched after this
                // starts a new request instead of joining a finished one.
                List<DownloadTask> list = mergedTasks.remove(task.getUrl());
                taskStates.remove(task.getUrl());
                if (list == null) {
                    return;
                }
                Logger2.info(TAG, "task:" + task.hashCode() + " success;dispatch tasks:" + list.size());
                for (DownloadTask mergedTask : list) {
                    if (mergedTask.isCanceled()) {
                        continue;
                    }
                    // setParent records which task's request produced the shared result.
                    mergedTask.setParent(task);
                    handleSuccess(mergedTask, result);
                }
                // release result resources
                result.release();
            }
        });
    }

    @Override
    public void onFail(final DownloadTask task, final DownloadResponse response) {
        post(new Runnable() {
            @Override
            public void run() {
                List<DownloadTask> list = mergedTasks.remove(task.getUrl());
                taskStates.remove(task.getUrl());
                if (list == null) {
                    return;
                }
                Logger2.info(TAG, "task:" + task.hashCode() + " fail;dispatch tasks:" + list.size());
                for (DownloadTask task1 : list) {
                    if (task1.isCanceled()) {
                        continue;
                    }
                    task1.setParent(task);
                    handleFailure(task1, response);
                }
            }
        });
    }

    /**
     * Marks each URL with one of two states, used only to decide whether a newly merged task needs
     * its start callbacks right away.
     */
    private enum TaskState {
        UN_START,
        START
    }

    /**
     * Marks the task started in the ResultStore and reports its start. It is called from
     * onTaskStart for tasks already listed, and from dispatch for tasks merged after the start.
     */
    private void startCallbacks(DownloadTask task) {
        checkHandlerThread();
        resultStore.markStarted(task.getKey());
        reporter.onStart(task);
        Logger2.info("task:" + task.hashCode() + ";priority:" + task.priority + " callback start");
    }

    /**
     * Builds each task's response from the shared result in one of three shapes. A file task
     * succeeds only if result.getFile produced a non-empty file, else -5005. A direct task carries
     * headers only. A body task succeeds only with a non-null body, else -5105. Example: a file
     * result of 0 bytes becomes a -5005 failure and goes through handleFailure.
     */
    private void handleSuccess(DownloadTask task, DownloadResult result) {
        checkHandlerThread();
        DownloadResponse response;
        long size = 0;
        int code = result.tunnelResponse.getCode();
        if (task.isFileDownload()) {
            File file = new File(task.getFilePath());
            boolean success;
            File resultFile = result.getFile(task.getFilePath());
            int responseCode = resultFile.length() > 0 ? code : -5005;
            success = resultFile.length() > 0;
            size = resultFile.length();
            Logger2.debug(TAG, "dest file path:" + file.getAbsolutePath());
            response = new DownloadResponse.Builder()
                    .setSuccess(success)
                    .setFile(true)
                    .setUrl(result.getUrl())
                    .setContentLength(result.getContentLength())
                    .setCode(responseCode)
                    .setFilePath(task.getFilePath())
                    .build();
        } else if (task.direct) {
            // 如果是 direct task，则只需要直接返回可以使用的 Header 信息即可
            response = new DownloadResponse.Builder()
                    .setSuccess(true)
                    .setFile(false)
                    .setHeaders(result.tunnelResponse.getHeaders())
                    .setUrl(result.getUrl())
                    .setCode(code)
                    .build();
            size = response.getContentLength();
        } else {
            byte[] body = result.getBody();
            response = new DownloadResponse.Builder()
                    .setSuccess(body != null)
                    .setFile(false)
                    .setBody(body)
                    .setUrl(result.getUrl())
                    .setCode(body != null ? code : -5105)
                    .setContentLength(result.getContentLength())
                    .build();
            if (body != null) {
                size = body.length;
            }
        }
        response.tunnelResponse = result.tunnelResponse;
        if (response.isSuccess()) {
            response.task = task;
            resultStore.saveSuccess(task.getKey(), response);
            // A successful direct GET is only logged and not reported to onFinish. Every other
            // success reports code 200 with the byte size measured above.
            if (task.direct && task.getMethod() == DownloadTask.Method.GET) {
                // 用于输出日志
                Logger2.info("task:" + task.hashCode() + " download success;content-length:" + response.getContentLength() + ";content-range" + response.getContentRange());
            } else {
                reporter.onFinish(task, 200, (int) size);
                Logger2.info("task:" + task.hashCode() + ";priority:" + task.priority + " download success");
            }
        } else {
            handleFailure(task, response);
        }
    }

    /**
     * Common end point for every failure path: it attaches the task, stores the failure and
     * reports its code with the body length, or 0 when there is no body.
     */
    private void handleFailure(DownloadTask task, DownloadResponse response) {
        checkHandlerThread();
        response.task = task;
        resultStore.saveFailure(task.getKey(), response);
        reporter.onFinish(task, response.getCode(), response.getBody() != null ? response.getBody().length : 0);
        Logger2.info("task:" + task.hashCode() + ";priority:" + task.priority + ";download fail;code:" + response.getCode());
    }

    /**
     * True on API 27 (O_MR1) and below.
     */
    private boolean isLegacySdk() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1;
    }
}
