/*
 * Starts a background jar download when MegrezFileDownloader.shouldUpdateJar reports the stored
 * jar as stale. tryUpdate runs the check, and startDownload allows only one download at a time
 * through the downloading flag. JarDownloadTask runs the download on LocateThreadPool and posts
 * the result to LocateMainThread. After a successful download, last_update_time is set to
 * update_time, so shouldUpdateJar returns false until update_time changes or the jar goes missing.
 */
package com.meituan.mars.android.libmain.updater;

import android.content.Context;
import android.content.SharedPreferences;

import com.meituan.mars.android.libmain.utils.LocateMainThread;
import com.meituan.mars.android.libmain.utils.LocateThreadPool;
import com.meituan.mars.android.libmain.utils.LogUtils;

/**
 * 如果需要更新mrzFile，则触发下载任务
 */
public class MergrezFileManager {
    private static final String TAG = MergrezFileManager.class.getSimpleName();

    /**
     * Set before the task starts and cleared in onPostExecute on another thread, hence volatile.
     * The check-and-set in startDownload is serialised by tryUpdate's lock.
     */
    private volatile boolean downloading = false;

    public synchronized static MergrezFileManager getInstance() {
        return MegrezFileManagerBuilder.INSTANCE;
    }

    private static class MegrezFileManagerBuilder {
        private final static MergrezFileManager INSTANCE = new MergrezFileManager();
    }

    /**
     * 启动异步任务下载
     *
     * @param context 上下文
     */
    private void startDownload(final Context context) {
        LogUtils.d(TAG + " startMegrez need new jar downloading " + downloading);
        if (downloading) {
            LogUtils.d(TAG + "is downloading, do not start multi times, return");
            return;
        }
        downloading = true;
        new JarDownloadTask<Boolean>() {
            @Override
            protected Boolean doInBackground() {
                return MegrezFileDownloader.getInstance().downloadJar(context);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (success) {
                    try {
                        Context applicationContext = context.getApplicationContext();
                        final SharedPreferences preferences = ConfigCenter.getPreferences(applicationContext);
                        long updateTime = preferences.getLong("update_time", 0);
                        // Making the two stored times equal satisfies the lastUpdateTime >=
                        // updateTime test in shouldUpdateJar.
                        preferences.edit().putLong("last_update_time", updateTime).apply();
                    } catch (Exception e) {
                        LogUtils.log(getClass(), e);
                    }
                }
                // Cleared on failure too, so a later tryUpdate can try again.
                downloading = false;
            }
        }.execute();
    }


    /**
     * 尝试更新本地文件
     *
     * @param context 上下文
     */
    synchronized void tryUpdate(Context context) {
        if (context == null) {
            return;
        }
        final MegrezFileDownloader instance = MegrezFileDownloader.getInstance();
        if (instance.shouldUpdateJar(context)) {
            // 需要更新则下载
            startDownload(context);
        }
    }

    abstract static class JarDownloadTask<T> {

        protected abstract T doInBackground();

        protected abstract void onPostExecute(T result);

        /**
         * doInBackground runs on a pool thread and its result is posted, so onPostExecute runs on
         * LocateMainThread.
         */
        public void execute() {
            LocateThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final T result = doInBackground();
                    LocateMainThread.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecute(result);
                        }
                    });
                }
            });
        }
    }

}
