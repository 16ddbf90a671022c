/*
 * Executes one task through the tunnel and reports to a DownloadListener, which setListener must
 * supply before run. A 2xx response is read fully into memory, or streamed into a temporary file
 * in tempFileDir for a file task, reporting the bytes so far as it goes; other statuses and any
 * exception become a failed DownloadResponse. The tunnel response is closed when run leaves the
 * try block.
 */
package com.sankuai.statictunnel.download;

import com.sankuai.statictunnel.Tunnel.Tunnel;
import com.sankuai.statictunnel.Tunnel.TunnelConfig;
import com.sankuai.statictunnel.common.ErrorCodes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs one URL's download through the tunnel on a download thread: a 2xx answer's body goes into
 * memory, or for a file task into a temporary file, with progress on the way; any other status or
 * an exception is a failure. The listener hears start, progress and the end.
 */
public class DownloadRunnable implements Runnable {

    public interface DownloadListener {
        void onTaskStart(DownloadTask task);

        void onProgress(DownloadTask task, long currentSize, long totalSize);

        void onSuccess(DownloadTask task, DownloadResult result);

        void onFail(DownloadTask task, DownloadResponse response);
    }

    private final Tunnel tunnel;
    private final DownloadTask task;
    private final TunnelConfig config;
    private final File tempFileDir;
    private DownloadListener listener;

    public DownloadRunnable(Tunnel tunnel, DownloadTask task, TunnelConfig config, File tempFileDir) {
        this.tunnel = tunnel;
        this.task = task;
        this.config = config;
        this.tempFileDir = tempFileDir;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public DownloadTask getTask() {
        return task;
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        listener.onTaskStart(task);
        File tempFile = null;
        try (TunnelResponse response = tunnel.execute(task, true)) {
            int code = response.getCode();
            // Integer division keeps the whole 2xx range: 204/100 is 2 and passes, 304/100 is 3
            // and fails with the status, URL and headers.
            if (code / 100 != 2) {
                listener.onFail(task, new DownloadResponse.Builder()
                        .setSuccess(false)
                        .setCode(code)
                        .setUrl(response.getUrl())
                        .setHeaders(response.getHeaders())
                        .build());
                return;
            }
            // Passed unchanged to every progress report, so listeners see -1 as the total when the
            // length is unknown.
            final long total = response.getContentLength();
            DownloadResult.Progress progress = new DownloadResult.Progress() {
                @Override
                public void onBytes(long current) {
                    listener.onProgress(task, current, total);
                }
            };
            byte[] body = null;
            InputStream in = response.getBody();
            // A HEAD task or a response without a stream succeeds with neither a body nor a
            // temporary file.
            if (in != null && task.getMethod() != DownloadTask.Method.HEAD) {
                if (task.isFileDownload()) {
                    tempFile = File.createTempFile("download", ".tmp", tempFileDir);
                    try (OutputStream out = new FileOutputStream(tempFile)) {
                        DownloadResult.copy(in, out, progress);
                    }
                } else {
                    body = DownloadResult.readAll(in, progress);
                }
            }
            // Measured from before onTaskStart, so the listener's own start handling counts in the
            // cost.
            task.costTime = System.currentTimeMillis() - start;
            listener.onSuccess(task, new DownloadResult(response, body, tempFile));
        } catch (Exception e) {
            // A partly written temporary file is deleted, so a failed download leaves nothing in
            // tempFileDir.
            if (tempFile != null) {
                tempFile.delete();
            }
            task.costTime = System.currentTimeMillis() - start;
            // A cancelled task reports -5001 whatever the exception; otherwise ErrorCodes maps the
            // exception to a code.
            listener.onFail(task, new DownloadResponse.Builder()
                    .setSuccess(false)
                    .setException(e)
                    .setCode(task.isCanceled() ? -5001 : ErrorCodes.fromException(e))
                    .build());
        }
    }
}
