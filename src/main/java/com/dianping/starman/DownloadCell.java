/*
 * Downloads one URL into one file for one or more DownloadTasks, resuming from a saved
 * BreakPointModel when that is allowed. Tasks join through addSession. Each is wrapped in a
 * Session that runs on a shared session thread and, after a per-task delay, acts as a timeout. A
 * worker calls run/resume, which loads and checks the breakpoint model and then retries transfer.
 * transfer calls openConnection (Range header, validator check, redirects) and streams the body
 * into a RandomAccessFile while saving progress. The outcome fans out through onCellFinish,
 * onCellFailure or onCellCancel to each unfinished task's listener, and notifyQueue hands the cell
 * back to the dispatcher.
 */
package com.dianping.starman;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dianping.starman.action.AsyncDownLoanderLisenter;
import com.dianping.starman.action.DownloadCellAction;
import com.dianping.starman.action.DownloadConnectionAction;
import com.dianping.starman.breakpoint.BreakPointCacheType;
import com.dianping.starman.breakpoint.BreakPointFlyWeightManager;
import com.dianping.starman.breakpoint.BreakPointModel;
import com.dianping.starman.listener.DownloadCellListener;
import com.dianping.starman.util.ByteArrayPool;
import com.dianping.starman.util.Log;
import com.dianping.starman.util.NetworkUtil;
import com.dianping.starman.util.Utiltool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.security.cert.CertPathValidatorException;
import java.util.List;
import java.util.Map;

public class DownloadCell implements AsyncDownLoanderLisenter, DownloadCellAction, DownloadCellListener, Comparable {
    /**
     * Guards sessions, finished, cellStatus and every task status change made here. Listener
     * callbacks are made after leaving it, working on a clone of sessions so a callback cannot
     * change the map being walked.
     */
    private final Object lock = new Object();
    /**
     * Milliseconds: the progress interval that mergeTaskConfig uses when none is set, and the
     * bound a task timeout must exceed to replace it.
     */
    private static final int DEFAULT_LIMIT = 100;
    /**
     * Standard RandomAccessFile mode: opens for read and write, creating the file if it is absent,
     * and writes content and metadata synchronously on each write.
     */
    private static final String RANDOM_ACCESS_MODE = "rws";
    /**
     * Size of each read buffer borrowed from bufferPool in transfer; 64 KiB per read call at most.
     */
    private static final int BUFFER_SIZE = 64 * 1024;
    private static final int BUFFER_CHUNK_SIZE = 0x10000;
    /**
     * Taken from task.isReuseConnection(); loadModel and prepareModel force the breakpoint model's
     * resumable flag to match it.
     */
    private volatile boolean allowResume = false;
    /**
     * Keyed by task.hashCode() in addSession, so a second task with the same hash code replaces
     * the earlier entry.
     */
    private volatile SparseArray<Session> sessions = new SparseArray<>();
    private volatile DownloadCellStatus cellStatus = DownloadCellStatus.NONE;
    private volatile DOWNLOAD_CELL_QUEUE_TYPE queueType = DOWNLOAD_CELL_QUEUE_TYPE.NONE;
    /**
     * Stays -1 until loadModel or a response sets it; copied into tasks with setSequence on
     * progress and finish.
     */
    private long totalBytes = -1;
    /**
     * Counts openConnection calls within one transfer and is reset there. A call proceeds only
     * while the count is at most StarmanConfig.getRetryCount(), so a retry count of 3 allows four
     * calls (counts 0 to 3), and the fifth returns null.
     */
    private volatile int redirectCount = 0;
    private boolean followRedirect = true;
    private Throwable lastError = null;
    /**
     * Posts Session runs and removes them (submit) on the static session thread shared by all
     * cells.
     */
    private Handler sessionHandler;
    /**
     * Per-task listener callbacks posted by the onTask* methods run on the static download thread,
     * one after another, in post order.
     */
    private Handler callbackHandler;
    private volatile String taskId;
    volatile String originalUrl;
    private volatile String currentUrl;
    private volatile int maxRetries;
    private volatile String saveDir;
    private volatile String fileName;
    /**
     * Every entry is set on each connection, including re-requests and redirects.
     */
    volatile Map<String, List<String>> headers;
    private volatile int priority;
    /**
     * From task.isSingleThread(); mergeTaskConfig can only turn it on. It gates both the progress
     * callback in transfer and onCellProgress.
     */
    volatile boolean reportProgress;
    volatile DownloadTask.DOWNLOAD_TASK_TYPE taskType;
    /**
     * Starts false; mergeTaskConfig sets it when any merged task reports isForceOverwrite().
     * resume then refuses to download off WIFI.
     */
    volatile boolean wifiOnly;
    /**
     * From task.isCancelAll(); when set, resume resets the model and downloads from scratch.
     */
    volatile boolean deleteOnStart;
    /**
     * Checked before and after connecting, after opening in transfer and after each written chunk.
     * Set by cancelAll and tryFinishIfEmpty.
     */
    volatile boolean aborted;
    /**
     * Holds task.getFilePath(). On completion the model is moved to it, and each task is given it
     * as its file path.
     */
    volatile String checksum;
    /**
     * Holds task.getTempFilePath(); the RandomAccessFile written during transfer and the path
     * stored in the model.
     */
    volatile String filePath;
    /**
     * Minimum milliseconds between progress callbacks; 0 until the first mergeTaskConfig sets it.
     */
    private volatile int progressInterval;
    // results of a download attempt
    private static final int STATE_CANCELLED = 1;
    private static final int STATE_FINISHED = 2;
    private static final int STATE_FAILED = 3;
    // result types passed to the download monitor
    private static final int RESULT_SUCCESS = 1;
    private static final int RESULT_FAILURE = 2;
    private static final int RESULT_CANCELLED = 3;
    /**
     * Shared by every cell; transfer takes one buffer per attempt and returns it in its finally
     * block.
     */
    private static final ByteArrayPool bufferPool = new ByteArrayPool(BUFFER_SIZE);
    private static HandlerThread sessionThread = new HandlerThread("StarmanSessionLoop", Process.THREAD_PRIORITY_BACKGROUND);
    private static HandlerThread downloadThread = new HandlerThread("StarmanDownloadCellLoop", Process.THREAD_PRIORITY_BACKGROUND);

    static {
        // Both loopers start once when the class loads, so the constructor's getLooper() calls
        // have a running thread to attach to.
        sessionThread.start();
        downloadThread.start();
    }

    /**
     * Set to true once, under the lock, by whichever of finish, cancel, failure or empty-cell
     * handling runs first; it is never reset. Later paths see it and skip their callbacks.
     */
    volatile boolean finished;
    /**
     * 200 on success, -10000 to -10008 for the cases set below; copied into each task's response
     * code when the cell ends.
     */
    private int errorCode;
    private BreakPointCacheType cacheType;

    /**
     * Copies download settings from the creating task; progressInterval stays 0 and wifiOnly false
     * until a task is merged through addSession.
     */
    DownloadCell(DownloadTask task) {
        sessionHandler = new Handler(sessionThread.getLooper());
        callbackHandler = new Handler(downloadThread.getLooper());
        taskId = task.getTaskKey();
        originalUrl = task.getUrl();
        currentUrl = task.getUrl();
        maxRetries = task.getMaxRetry();
        saveDir = task.getFileDirectory();
        // An empty file name falls back to the task key.
        fileName = TextUtils.isEmpty(task.getFileName()) ? String.valueOf(task.getTaskKey()) : task.getFileName();
        headers = task.getHeaders();
        priority = task.getPriority();
        reportProgress = task.isSingleThread();
        allowResume = task.isReuseConnection();
        deleteOnStart = task.isCancelAll();
        checksum = task.getFilePath();
        filePath = task.getTempFilePath();
        cacheType = task.getCacheType();
    }

    /**
     * Called from a Session's timeout after that session has left the map. If the map is now empty
     * the cell finishes, and a cell in the SYNC or READY queue is handed back to the dispatcher.
     * An unfinished task is marked FAIL and gets a failure callback through onTaskSuccess.
     */
    private void finishSession(Session session) {
        boolean finishCell = false;
        boolean notify = false;
        synchronized (lock) {
            // tryFinishIfEmpty is the left operand, so it runs, and may set aborted to stop a
            // running transfer, whatever the queue type is.
            finishCell = tryFinishIfEmpty() && (queueType == DOWNLOAD_CELL_QUEUE_TYPE.SYNC_QUEUE || queueType == DOWNLOAD_CELL_QUEUE_TYPE.READY_QUEUE);
            if (session.task.isFinished()) {
                notify = false;
            } else {
                session.task.setStatus(DownloadTask.DOWNLOAD_TASK_STATUS.FAIL);
                notify = true;
            }
        }
        if (finishCell) {
            this.notifyQueue();
        }
        if (notify) {
            this.onTaskSuccess(session.task);
        }
    }

    /**
     * Shared ending for cancellation and failure. Only the first caller marks the cell finished,
     * and cellStatus becomes CANCEL for either status. The dispatcher is notified even when the
     * cell had already finished. Each unfinished task gets the error code, file path and status,
     * its pending timeout is dropped, and its listener is called directly on this thread.
     */
    private void stopTasks(DownloadTask.DOWNLOAD_TASK_STATUS status) {
        SparseArray<Session> sessions = null;
        synchronized (lock) {
            if (!finished) {
                finished = true;
                cellStatus = DownloadCellStatus.CANCEL;
                sessions = this.sessions.clone();
            }
        }
        this.notifyQueue();
        if (sessions != null) {
            for (int i = 0; i < sessions.size(); i++) {
                boolean cancel = false;
                Session session = sessions.valueAt(i);
                synchronized (lock) {
                    if (!session.task.isFinished()) {
                        session.task.setResponseCode(errorCode);
                        session.task.setFilePath(checksum);
                        session.task.setStatus(status);
                        cancel = true;
                    }
                }
                // Removes the session's pending timeout run so it cannot fire after the task has
                // ended.
                this.submit(session);
                if (cancel) {
                    // 2 is RESULT_FAILURE, so cancelled and failed tasks are both reported through
                    // reportFailure.
                    this.reportTaskResult(session.task, 2);
                    if (DownloadTask.DOWNLOAD_TASK_STATUS.CANCEL == status) {
                        DownloadCenter.getInstance().getCallbackDispatcher().getListener().onCancel(session.task);
                    } else if (DownloadTask.DOWNLOAD_TASK_STATUS.FAIL == status) {
                        DownloadCenter.getInstance().getCallbackDispatcher().getListener().onFailure(session.task);
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless debug is enabled. It records the task interval, sends RESULT_SUCCESS to
     * the monitor's reportError, and sends RESULT_FAILURE or RESULT_CANCELLED to reportFailure,
     * each with lastError.
     */
    private void reportTaskResult(DownloadTask task, int status) {
        if (StarmanConfig.isDebugEnabled()) {
            task.recordInterval();
            if (status == RESULT_SUCCESS) {
                DownloadCenter.getInstance().getDownloadMonitor().reportError(task.getUrl(), task.getResponseCode(), task.getInterval(), task.getSequence(), this.lastError);
            } else if (status == RESULT_FAILURE || status == RESULT_CANCELLED) {
                DownloadCenter.getInstance().getDownloadMonitor().reportFailure(task.getUrl(), task.getResponseCode(), task.getInterval(), task.getSequence(), this.lastError);
            }
        }
    }

    /**
     * Probes originalUrl with If-Match and a Range from the saved length. It returns false only
     * when the reply is 206 and the stored ETag ends with the returned one. Any exception leaves
     * the result true.
     */
    @Deprecated
    private boolean checkRemoteChanged(BreakPointModel model) {
        boolean diff = true;
        DownloadConnectionAction action = null;
        try {
            action = DownloadCenter.getInstance().getConnectionFactory().create(originalUrl);
            action.setHeader("If-Match", model.getETag());
            action.setHeader("Range", new StringBuffer("bytes=").append(model.getDownloadedLength()).append("-").toString());
            DownloadConnectionAction.Connected connected = action.connect();
            String _etag = Utiltool.getStringHeader(connected.getHeaderFields(), "etag");
            diff = !((connected.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) && model.getETag().endsWith(_etag));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (action != null) {
                action.disconnect();
            }
        }
        return diff;
    }


    /**
     * Returns false when either side has no validators (empty ETag and zero Last-Modified).
     * Otherwise it returns true when both ETags exist and differ, or when both Last-Modified
     * values are positive and differ. Example: ETags "a" and "a" with dates 1000 and 2000 give
     * true through the second test.
     */
    private boolean isResourceChanged(String etag, long lastModify, BreakPointModel model) {

        boolean diff = false;
        if ((TextUtils.isEmpty(etag) && lastModify == 0) || (TextUtils.isEmpty(model.getETag()) && model.getLastModified() == 0)) {
            return diff;
        } else {
            if (!TextUtils.isEmpty(etag) && !TextUtils.isEmpty(model.getETag()) && !etag.equals(model.getETag())) {
                diff = true;
            } else if (lastModify > 0 && model.getLastModified() > 0 && lastModify != model.getLastModified()) {
                diff = true;
            }
            return diff;
        }
    }

    /**
     * Opens currentUrl and prepares the output file, recursing for a changed resource or a
     * followed redirect. It returns null past the redirect limit, when aborted, or when the reply
     * is neither successful, resumable nor redirect. The connection stays open only when a package
     * is returned.
     */
    private DownloadCellNetworkPkg openConnection(BreakPointModel model) throws Exception {
        if (redirectCount > StarmanConfig.getRetryCount()) {
            return null;
        }
        redirectCount++;
        DownloadCellNetworkPkg networkPkg = null;
        boolean disconnect = true;
        DownloadConnectionAction action = null;
        try {
            action = DownloadCenter.getInstance().getConnectionFactory().create(currentUrl);
            if (this.headers != null) {
                for (Map.Entry<String, List<String>> entry : this.headers.entrySet()) {
                    action.setHeaders(entry.getKey(), entry.getValue());
                }
            }
            // Asks for the rest of the file: with 5000 bytes saved the header is "bytes=5000-".
            if (model.isResumable()) {
                action.setHeader("Range", new StringBuffer("bytes=").append(model.getDownloadedLength()).append("-").toString());
                if (model.getDownloadedLength() > 0) {
                    Log.log("starman breakpoint position : ~~~~~~~~~~ > " + model.getDownloadedLength());
                }
            }
            // Checking abort on both sides of connect avoids starting a download for a cell
            // already cancelled or emptied.
            if (this.aborted) {
                return null;
            }
            // 进行联网操作
            DownloadConnectionAction.Connected connected = action.connect();
            if (this.aborted) {
                return null;
            }
            if (connected != null) {
                // The directory is created before the RandomAccessFile below opens filePath inside
                // it.
                Utiltool.createDirectory(this.saveDir);
                File file = new File(this.filePath);
                String _filePath = file.getAbsolutePath();
                model.setSavePath(this.filePath);
                Log.log("starman breakpoint value > " + connected.toString());
                if (connected.isSuccessful()) {
                    String etag = Utiltool.getStringHeader(connected.getHeaderFields(), "etag");
                    String expire = Utiltool.getStringHeader(connected.getHeaderFields(), "Expires");
                    String lastModifyValue = Utiltool.getStringHeader(connected.getHeaderFields(), "Last-Modified");
                    long expireTime = TextUtils.isEmpty(expire) ? 0 : Utiltool.parseDateToMillis(expire);
                    long lastModify = TextUtils.isEmpty(lastModifyValue) ? 0 : Utiltool.parseDateToMillis(lastModifyValue);

                    // A changed resource discards the saved bytes and requests again from 0. The
                    // new request also counts toward redirectCount.
                    if (isResourceChanged(etag, lastModify, model)) {
                        model.reset();
                        //重新请求
                        return openConnection(model);
                    }
                    // A ranged reply's Content-Length covers only the remaining bytes. With 5000
                    // saved and Content-Length 7000, the total is 12000.
                    long totalLength = Utiltool.getLongHeader(connected.getHeaderFields(), "Content-Length") + model.getDownloadedLength();
                    model.setTotalLength(totalLength);
                    model.touch();
                    model.setLastModified(lastModify);
                    model.setExpireTime(expireTime);
                    model.setETag(etag);
                    RandomAccessFile outputFile = new RandomAccessFile(_filePath, RANDOM_ACCESS_MODE);
                    // Writing starts at the saved length, so the new bytes follow the breakpoint.
                    outputFile.seek(model.getDownloadedLength());
                    this.totalBytes = totalLength;
                    networkPkg = new DownloadCellNetworkPkg();
                    networkPkg.action = action;
                    networkPkg.connected = connected;
                    networkPkg.outputFile = outputFile;
                    networkPkg.valid = true;
                    // Keeps the connection open for transfer, which disconnects it when done.
                    disconnect = false;
                } else if (connected.isResumable()) {
                    model.reset();
                    model.setResumable(false);
                    RandomAccessFile outputFile = new RandomAccessFile(_filePath, RANDOM_ACCESS_MODE);
                    long totalLength = Utiltool.getLongHeader(connected.getHeaderFields(), "Content-Length");
                    model.setTotalLength(totalLength);
                    this.totalBytes = totalLength;
                    networkPkg = new DownloadCellNetworkPkg();
                    networkPkg.action = action;
                    networkPkg.outputFile = outputFile;
                    networkPkg.connected = connected;
                    networkPkg.valid = true;
                    disconnect = false;
                } else if (connected.isRedirect()) {
                    model.setResumable(false);
                    model.reset();
                    String redirectUrl = Utiltool.getStringHeader(connected.getHeaderFields(), "Location");
                    if (!TextUtils.isEmpty(redirectUrl) && StarmanConfig.isEnabled()) {
                        this.currentUrl = redirectUrl;
                        if (this.followRedirect && redirectCount <= StarmanConfig.getRetryCount()) {
                            networkPkg = openConnection(model);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // Any throwable marks -10003 and propagates. resume's failure path replaces the code
            // through resolveErrorCode whenever an attempt threw.
            this.errorCode = -10003;
            throw t;
        } finally {
            if (action != null) {
                if (disconnect) {
                    action.disconnect();
                }
            }
        }
        return networkPkg;
    }

    /**
     * One download attempt. It returns STATE_FAILED when no valid package is opened, and
     * STATE_CANCELLED when aborted, before or during the copy. It returns STATE_FINISHED at end of
     * stream, after moving the file and saving the model. Exceptions propagate after the buffer is
     * returned and the file and connection are closed.
     */
    private int transfer(BreakPointModel model) throws Throwable {
        int opStatus = STATE_FAILED;
        redirectCount = 0;
        DownloadCellNetworkPkg networkPkg = openConnection(model);
        if (networkPkg != null && networkPkg.valid) {
            // Abort after opening: closes what openConnection left open and returns before a
            // buffer is taken.
            if (this.aborted) {
                if (networkPkg.action != null) {
                    networkPkg.action.disconnect();
                }
                if (networkPkg.outputFile != null) {
                    networkPkg.outputFile.close();
                }
                return STATE_CANCELLED;
            }
        } else {
            return opStatus;
        }
        byte[] buffer = bufferPool.get(BUFFER_SIZE);
        try {
            int count;
            int interval = this.progressInterval;
            long startTime = System.currentTimeMillis();
            InputStream inputStream = networkPkg.connected.getInputStream();
            // Status 1 is the value prepareModel checks together with isComplete and isExpired.
            model.setStatus(1);
            Log.log("starman breakpoint position --------");
            Log.log("starman breakpoint position > " + model.getDownloadedLength() + " model total : " + model.getTotalLength());
            while (true) {
                count = inputStream.read(buffer);
                // End of stream: the model moves the file to checksum/fileName, re-reads the total
                // from it and saves status 2. The finally block still closes the output file and
                // connection.
                if (count == -1) {
                    model.moveTo(checksum, fileName);
                    model.updateTotalLength(checksum);
                    this.totalBytes = model.getTotalLength();
                    model.setStatus(2);
                    model.save();
                    return STATE_FINISHED;
                }
                networkPkg.outputFile.write(buffer, 0, count);
                model.addDownloadedLength(count);
                // Saving after every chunk lets a later resume continue from the last written
                // byte.
                if (model.isResumable()) {
                    model.setStatus(1);
                    model.save();
                }
                Log.log("starman breakpoint position > " + model.getDownloadedLength() + " model total : " + model.getTotalLength());
                long endTime = System.currentTimeMillis();
                if (reportProgress) {
                    // With an interval of 100, a chunk arriving 150 ms after the last report
                    // triggers a callback and restarts the timer; one at 80 ms does not.
                    if ((endTime - startTime) > interval) {
                        startTime = System.currentTimeMillis();
                        this.onCellProgress(this, model.getDownloadedLength(), model.getTotalLength());
                    }
                }
                // an abort only stops the loop while the file is not fully downloaded
                if (!model.isFullyDownloaded() && this.aborted) {
                    break;
                }
            }

            opStatus = STATE_CANCELLED;
        } catch (Exception e) {
            throw e;
        } finally {
            bufferPool.put(buffer);
            if (networkPkg != null) {
                if (networkPkg.action != null) {
                    networkPkg.action.disconnect();
                }
                if (networkPkg.outputFile != null) {
                    networkPkg.outputFile.close();
                }
            }
        }
        return opStatus;
    }

    /**
     * Returns STATE_FINISHED only for a finished model whose file is downloaded; otherwise
     * STATE_FAILED. It resets the model unless it can be resumed as is.
     */
    private int prepareModel(BreakPointModel model) {
        boolean _allowResume = this.allowResume;
        int status = STATE_FAILED;
        if (model.isFinished()) {
            if (model.isDownloaded()) {
                return STATE_FINISHED;
            }
            model.reset();
        }
        // status is still STATE_FAILED here, so this block runs for every model not already
        // downloaded.
        if (status == STATE_FAILED) {
            // A model is kept only when it is resumable, matches allowResume, and is not an
            // in-progress (status 1) record that is incomplete or expired for cacheType.
            if (model.isResumable() != _allowResume) {
                model.reset();
                model.setResumable(_allowResume);
            } else if (!model.isResumable()) {
                model.reset();
            } else if (model.getStatus() == 1 && (!model.isComplete() || model.isExpired(cacheType))) {
                model.reset();
            }
        }
        return status;
    }


    /**
     * Hands this cell to the dispatcher, which is told each time the cell finishes, fails, cancels
     * or empties while queued.
     */
    private void notifyQueue() {
        DownloadCenter.getInstance().getDownloadDispatcher().dispatchCell(this);
    }

    /**
     * Used by pause. Under the lock it clones and clears the session map. Only if the cell was not
     * yet finished does it abort the transfer and mark it CANCEL. Each unfinished task is then set
     * to CANCEL with -10004, loses its timeout and gets a failure callback posted by
     * onTaskSuccess. A cell in the SYNC or READY queue is handed back to the dispatcher either
     * way.
     */
    void cancelAll() {
        boolean cancel = false;
        boolean notify = false;
        SparseArray<Session> sessions = null;
        synchronized (lock) {
            sessions = this.sessions.clone();
            if (!finished) {
                aborted = true;
                finished = true;
                cellStatus = DownloadCellStatus.CANCEL;
                cancel = true;
            }
            this.sessions.clear();
            notify = queueType == DOWNLOAD_CELL_QUEUE_TYPE.SYNC_QUEUE || queueType == DOWNLOAD_CELL_QUEUE_TYPE.READY_QUEUE;
        }
        if (cancel) {
            for (int i = 0; i < sessions.size(); i++) {
                boolean cbk = false;
                Session session = sessions.valueAt(i);
                synchronized (lock) {
                    if (!session.task.isFinished()) {
                        session.task.setResponseCode(-10004);
                        session.task.setStatus(DownloadTask.DOWNLOAD_TASK_STATUS.CANCEL);
                        cbk = true;
                    }
                    this.submit(session);
                }
                if (cbk) {
                    this.onTaskSuccess(session.task);
                }
            }
        }
        if (notify) {
            this.notifyQueue();
        }
    }


    public String getTaskId() {
        return taskId;
    }


    /**
     * Refused once the cell has finished. Otherwise it merges the task's settings, then posts the
     * Session with no delay for its first run, which records the start and schedules the timeout.
     */
    private boolean addSession(DownloadTask task) {
        boolean success = false;
        synchronized (lock) {
            if (!finished) {
                success = true;
                mergeTaskConfig(task);
                Session newSession = new Session(task.getTaskKey(), task);
                this.submitDelayed(newSession, 0);
                sessions.put(task.hashCode(), newSession);
            }
        }
        return success;
    }

    /**
     * Maps lastError to a code: certificate path failure -10005, socket timeout -10006, missing
     * file -10008; null or anything else -10007.
     */
    private void resolveErrorCode() {
        if (this.lastError == null) {
            this.errorCode = -10007;
            return;
        }
        if (this.lastError instanceof CertPathValidatorException) {
            this.errorCode = -10005;
        } else if (this.lastError instanceof SocketTimeoutException) {
            this.errorCode = -10006;
        } else if (this.lastError instanceof FileNotFoundException) {
            this.errorCode = -10008;
        } else {
            this.errorCode = -10007;
        }
    }

    /**
     * Merges a joining task's settings so the shared download satisfies the strictest task.
     * wifiOnly and reportProgress only turn on, maxRetries and priority only grow. Example for the
     * interval: a first merge with timeout 500 sets 100, because the first test needs the current
     * interval above the timeout.
     */
    private void mergeTaskConfig(DownloadTask task) {
        if (task.isForceOverwrite() != this.wifiOnly) {
            if (task.isForceOverwrite()) {
                this.wifiOnly = task.isForceOverwrite();
            }
        }
        if (task.getMaxRetry() > 0) {
            if (this.maxRetries < task.getMaxRetry()) {
                this.maxRetries = task.getMaxRetry();
            }
        }
        if (this.priority < task.getPriority()) {
            this.priority = task.getPriority();
        }
        if (task.isSingleThread() != this.reportProgress) {
            if (task.isSingleThread()) {
                this.reportProgress = task.isSingleThread();
            }
        }
        if (task.getTimeout() > DEFAULT_LIMIT && this.progressInterval > task.getTimeout()) {
            this.progressInterval = task.getTimeout();
        } else if (this.progressInterval <= 0) {
            this.progressInterval = DEFAULT_LIMIT;
        }
    }

    /**
     * Reuses the saved model for taskId, or takes a fresh one from the flyweight pool and fills in
     * name, directory, key and save path. totalBytes is taken from whichever model is used.
     */
    private BreakPointModel loadModel() {
        BreakPointModel model = DownloadCenter.getInstance().getBreakPointManager().getModel(this.taskId);
        if (model == null) {
            model = BreakPointFlyWeightManager.getInstance().obtain();
            model.setResumable(allowResume);
            model.setFileName(fileName);
            model.setDescription(saveDir);
            model.setKey(this.taskId);
            model.setSavePath(this.filePath);
        }
        this.totalBytes = model.getTotalLength();
        return model;
    }

    /**
     * Finds the task by identity (the last match) and removes its session. If the map empties, the
     * cell finishes, and a cell in the SYNC or READY queue is handed back to the dispatcher. A
     * found, unfinished task becomes CANCEL with -10001, loses its timeout and gets onTaskError. A
     * task not in the map gets no callback.
     */
    private void removeSession(DownloadTask task) {
        boolean notify = false;
        boolean cancel = false;
        int i = -1;
        Session session = null;
        synchronized (lock) {
            for (int j = 0; j < sessions.size(); j++) {
                Session s = sessions.valueAt(j);
                if (s.task == task) {
                    session = s;
                    i = j;
                }
            }
            if (i >= 0) {
                sessions.removeAt(i);
            }
            notify = tryFinishIfEmpty() && (queueType == DOWNLOAD_CELL_QUEUE_TYPE.SYNC_QUEUE || queueType == DOWNLOAD_CELL_QUEUE_TYPE.READY_QUEUE);
            if (session == null || task.isFinished()) {
                cancel = false;
            } else {
                task.setStatus(DownloadTask.DOWNLOAD_TASK_STATUS.CANCEL);
                task.setResponseCode(-10001);
                this.submit(session);
                cancel = true;
            }
        }
        if (notify) {
            this.notifyQueue();
        }
        if (cancel) {
            this.onTaskError(session.task);
        }
    }

    /**
     * Returns true only on the change to finished, so the caller notifies the dispatcher at most
     * once. The lock is re-entrant, so callers already holding it can call this.
     */
    private boolean tryFinishIfEmpty() {
        synchronized (lock) {
            if (sessions.size() == 0 && !finished) {
                aborted = true;
                cellStatus = DownloadCellStatus.CANCEL;
                finished = true;
                return true;
            }
        }
        return false;
    }

    /**
     * The queue type decides whether finishSession, cancelAll and removeSession call notifyQueue.
     */
    void setQueueType(DOWNLOAD_CELL_QUEUE_TYPE type) {
        this.queueType = type;
    }

    /**
     * Marks the cell START unless it has finished, then calls onStart directly on the calling
     * thread for each unfinished task.
     */
    @Override
    public void onCellStart(DownloadCell cell) {
        SparseArray<Session> sessions = null;
        synchronized (lock) {
            if (!finished) {
                this.cellStatus = DownloadCellStatus.START;
                sessions = this.sessions.clone();
            }
        }
        if (sessions != null) {
            for (int i = 0; i < sessions.size(); i++) {
                boolean cbk = false;
                Session session = sessions.valueAt(i);
                synchronized (lock) {
                    if (!session.task.isFinished()) {
                        session.task.setStatus(DownloadTask.DOWNLOAD_TASK_STATUS.START);
                        cbk = true;
                    }
                }
                if (cbk) {
                    DownloadCenter.getInstance().getCallbackDispatcher().getListener().onStart(session.task);
                }
            }
        }
    }

    /**
     * Runs only while the cell is unfinished and reportProgress is on; it marks the cell RUNNING,
     * which Session.notifyRunning looks for. Only tasks with isSingleThread() get the total,
     * PROCESS status, temp path and a direct onProgress call.
     */
    @Override
    public void onCellProgress(DownloadCell cell, long p, long total) {
        SparseArray<Session> sessions = null;
        synchronized (lock) {
            if (!finished && reportProgress) {
                this.cellStatus = DownloadCellStatus.RUNNING;
                sessions = this.sessions.clone();
            }
        }
        if (sessions != null) {
            for (int i = 0; i < sessions.size(); i++) {
                boolean cbk = false;
                Session session = sessions.valueAt(i);
                synchronized (lock) {
                    if (!session.task.isFinished()) {
                        if (session.task.isSingleThread()) {
                            session.task.setSequence(this.totalBytes);
                            session.task.setStatus(DownloadTask.DOWNLOAD_TASK_STATUS.PROCESS);
                            session.task.setFilePath(filePath);
                            cbk = true;
                        }
                    }
                }
                if (cbk) {
                    DownloadCenter.getInstance().getCallbackDispatcher().getListener().onProgress(session.task, p, total);
                }
            }
        }
    }

    void setTaskType(DownloadTask.DOWNLOAD_TASK_TYPE type) {
        this.taskType = type;
    }

    /**
     * The onTask* methods post to callbackHandler, so these listener calls run later on the shared
     * download thread, not on the caller's thread.
     */
    @Override
    public void onTaskStart(final DownloadTask task) {
        callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadCenter.getInstance().getCallbackDispatcher().getListener().onStart(task);
            }
        });
    }

    @Override
    public void onTaskProgress(final DownloadTask task, final long p, final long total) {
        callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadCenter.getInstance().getCallbackDispatcher().getListener().onProgress(task, p, total);
            }
        });
    }

    /**
     * Removes pending posts of the runnable from the session handler instead of posting it;
     * callers use it to drop a session's timeout run.
     */
    @Override
    public void submit(Runnable runnable) {
        sessionHandler.removeCallbacks(runnable);
    }

    /**
     * Posts to the session thread; a delay of 0 still runs later, not inline.
     */
    @Override
    public void submitDelayed(Runnable runnable, long delay) {
        sessionHandler.postDelayed(runnable, delay);
    }

    public DownloadTask.DOWNLOAD_TASK_TYPE getTaskType() {
        return taskType;
    }


    /**
     * Same ending as failure but with CANCEL status; resume calls it with -10001 already set.
     */
    @Override
    public void onCellCancel(DownloadCell cell) {
        this.stopTasks(DownloadTask.DOWNLOAD_TASK_STATUS.CANCEL);
    }

    /**
     * Posts a RESULT_SUCCESS report and the listener's onFinish for the task to the callback
     * thread.
     */
    @Override
    public void onTaskPause(final DownloadTask task) {
        callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadCell.this.reportTaskResult(task, RESULT_SUCCESS);
                DownloadCenter.getInstance().getCallbackDispatcher().getListener().onFinish(task);
            }
        });
    }

    @Override
    public void pause() {
        this.cancelAll();
    }

    /**
     * Orders higher priority first: this 1 against another 5 gives 4, so this sorts after. A
     * non-DownloadCell argument fails the cast.
     */
    @Override
    public int compareTo(Object o) {
        return compareByPriority((DownloadCell) o);
    }

    public int compareByPriority(DownloadCell another) {
        return another.priority - this.priority;
    }

    /**
     * Lowers the current thread to background priority, then downloads on it.
     */
    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        resume();
    }

    /**
     * Runs the download on the calling thread. A finished model skips the loop. Each attempt
     * counts one retry, so maxRetries 3 allows three transfers. The do-while still makes one
     * attempt when maxRetries is 0 or less.
     */
    @Override
    public void resume() {
        int retry = 0;
        onCellStart(this);
        BreakPointModel model = loadModel();
        int status = prepareModel(model);
        // Forces a fresh download even when prepareModel found a finished file.
        if (deleteOnStart) {
            model.reset();
            model.setSavePath(filePath);
            status = STATE_FAILED;
        }
        Throwable throwable = null;
        if (status != STATE_FINISHED) {
            do {
                if (this.aborted) {
                    break;
                }
                // Off WIFI the loop stops with -10000. Since no throwable was caught and the code
                // is non-zero, the failure path keeps -10000.
                if (this.wifiOnly && DownloadCenter.getInstance().getNetworkUtil().getNetworkType() != NetworkUtil.NETWORK_TYPE.WIFI) {
                    this.errorCode = -10000;
                    break;
                }
                try {
                    status = transfer(model);
                    if (status == STATE_FINISHED || status == STATE_CANCELLED) {
                        break;
                    }
                } catch (Throwable e) {
                    throwable = e;
                    throwable.printStackTrace();
                }
                retry++;
            } while (retry < maxRetries);
        }
        // The model goes back to the flyweight pool before the callbacks below.
        BreakPointFlyWeightManager.getInstance().recycle(model);
        if (status == STATE_FINISHED) {
            this.errorCode = 200;
            this.onCellFinish(this);
        } else if (status == STATE_FAILED) {
            this.lastError = throwable;
            // A failure with no exception and a code still 0, such as an abort before any attempt,
            // resolves to -10007.
            if (throwable != null || this.errorCode == 0) {
                this.resolveErrorCode();
            }
            this.onCellFailure(this);
        } else if (status == STATE_CANCELLED) {
            this.errorCode = -10001;
            this.onCellCancel(this);
        }
    }

    /**
     * Ends every unfinished task with FAIL and the current errorCode.
     */
    @Override
    public void onCellFailure(DownloadCell task) {
        this.stopTasks(DownloadTask.DOWNLOAD_TASK_STATUS.FAIL);
    }

    /**
     * Only the first finish call marks FINISH. The dispatcher is notified each time. Each
     * unfinished task gets code 200, the checksum path, the total and FINISH status, loses its
     * timeout, is reported as RESULT_SUCCESS, and gets onFinish directly on this thread.
     */
    @Override
    public void onCellFinish(DownloadCell cell) {
        SparseArray<Session> sessions = null;
        synchronized (lock) {
            if (!finished) {
                finished = true;
                cellStatus = DownloadCellStatus.FINISH;
                sessions = this.sessions.clone();
            }
        }
        this.notifyQueue();
        if (sessions != null) {
            for (int i = 0; i < sessions.size(); i++) {
                boolean cbk = false;
                Session session = sessions.valueAt(i);
                synchronized (lock) {
                    if (!session.task.isFinished()) {
                        session.task.setResponseCode(errorCode);
                        session.task.setFilePath(checksum);
                        session.task.setSequence(this.totalBytes);
                        session.task.setStatus(DownloadTask.DOWNLOAD_TASK_STATUS.FINISH);
                        cbk = true;
                    }
                }
                this.submit(session);
                if (cbk) {
                    this.reportTaskResult(session.task, RESULT_SUCCESS);
                    DownloadCenter.getInstance().getCallbackDispatcher().getListener().onFinish(session.task);
                }
            }
        }
    }

    /**
     * Used by finishSession and cancelAll: posts to the callback thread a RESULT_FAILURE report
     * and the listener's onFailure for the task.
     */
    @Override
    public void onTaskSuccess(final DownloadTask task) {
        callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadCell.this.reportTaskResult(task, RESULT_FAILURE);
                DownloadCenter.getInstance().getCallbackDispatcher().getListener().onFailure(task);
            }
        });
    }

    /**
     * Used by removeSession: posts a RESULT_FAILURE report and onFailure to the callback thread.
     */
    @Override
    public void onTaskError(final DownloadTask task) {
        callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadCell.this.reportTaskResult(task, RESULT_FAILURE);
                DownloadCenter.getInstance().getCallbackDispatcher().getListener().onFailure(task);
            }
        });
    }

    /**
     * Returns the finished flag, which becomes true once any ending path has run and is never
     * reset.
     */
    @Override
    public boolean isRunning() {
        return finished;
    }

    @Override
    public boolean addTask(DownloadTask task) {
        return addSession(task);
    }

    @Override
    public void removeTask(DownloadTask task) {
        removeSession(task);
    }

    /**
     * Posted to the session thread twice per task. The first run records the start; the second,
     * after the task's delay, acts as the timeout.
     */
    class Session implements Runnable {
        String key;
        DownloadTask task;
        long startTime;
        boolean resumable;

        public Session(final String key, DownloadTask task) {
            this.key = key;
            this.task = task;
            this.resumable = task.isForceOverwrite();
        }


        /**
         * Posts onTaskStart only once progress has been reported, so a task joining a running
         * download still learns it has started.
         */
        private void notifyRunning() {
            boolean cbk = false;
            synchronized (lock) {
                if (cellStatus == DownloadCellStatus.RUNNING) {
                    cbk = true;
                }
            }

            if (cbk) {
                DownloadCell.this.onTaskStart(this.task);
            }
        }

        @Override
        public void run() {
            // startTime 0 marks the first run. With task.getContentLength() of 30000, the timeout
            // run is scheduled 30 s later; 0 or less schedules none.
            if (startTime == 0) {
                startTime = Utiltool.getCurrentTime();
                this.notifyRunning();
                if (task.getContentLength() > 0) {
                    DownloadCell.this.submitDelayed(this, task.getContentLength());
                }
            } else {
                // second run: the task has timed out
                boolean expired = false;
                synchronized (lock) {
                    // The session is missing when cancelAll cleared the map or removeSession took
                    // it, and then the timeout does nothing.
                    int index = DownloadCell.this.sessions.indexOfValue(this);
                    if (index >= 0) {
                        DownloadCell.this.sessions.removeAt(index);
                        // A task that already ended, or a cell that already finished, is dropped
                        // without a callback.
                        if (!task.isFinished() && !finished) {
                            expired = true;
                            task.setResponseCode(-10002);
                        }
                    }
                }
                if (expired) {
                    DownloadCell.this.finishSession(this);
                }
            }
        }
    }

    /**
     * Set to START by onCellStart, RUNNING by onCellProgress, FINISH by onCellFinish, and CANCEL
     * by cancel, failure and empty-cell handling.
     */
    enum DownloadCellStatus {
        NONE,
        START,
        RUNNING,
        FINISH,
        CANCEL
    }

    /**
     * Carries the open connection and output file from openConnection to transfer, which closes
     * both.
     */
    static class DownloadCellNetworkPkg {
        private boolean valid;
        private RandomAccessFile outputFile;
        private DownloadConnectionAction action;
        private DownloadConnectionAction.Connected connected;
    }

    /**
     * Only SYNC_QUEUE and READY_QUEUE make finishSession, cancelAll and removeSession notify the
     * dispatcher.
     */
    enum DOWNLOAD_CELL_QUEUE_TYPE {
        NONE, RUNNING_QUEUE, READY_QUEUE, SYNC_QUEUE
    }
}
