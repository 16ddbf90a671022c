/*
 * Entry point for writing local log lines and uploading log files. init() builds the single
 * instance, which loads an ALogStrategy, wires a RemoteLogRepo to it and registers a receiver that
 * triggers an upload when a Wi-Fi network connects; the static helpers go through getInstance(),
 * so init() must run first. Writes are checked against the strategy and appended on
 * LocateSingleThreadPool, while upload() gates on network, switches and file count, then runs the
 * repository on LocateThreadPool with a flag against overlapping runs.
 */
package com.meituan.mars.android.libmain.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.meituan.mars.android.libmain.log.model.LogItemWriteModel;
import com.meituan.mars.android.libmain.log.model.LogUploadContentModel;
import com.meituan.mars.android.libmain.provider.NetworkRequester;
import com.meituan.mars.android.libmain.provider.WifiInfoProvider;
import com.meituan.mars.android.libmain.utils.LocateMainThread;
import com.meituan.mars.android.libmain.utils.LocateSingleThreadPool;
import com.meituan.mars.android.libmain.utils.LocateThreadPool;
import com.meituan.mars.android.libmain.utils.LocationUtils;
import com.meituan.mars.android.libmain.utils.LogUtils;

public class Alog {
    private static final String TAG = "Alog ";
    private static Alog instance = null;
    public static final boolean LOG_TO_FILE_ENABLED = true;
    public static final boolean UPLOAD_ENABLED = true;

    /**
     * Returns null until init() has run.
     */
    public static Alog getInstance() {
        return instance;
    }

    private Context context;
    private ALogStrategy strategy;
    private RemoteLogRepo remoteLogRepo;

    public Alog(Context applicationContext, NetworkRequester httpService) {
        context = applicationContext;
        LogUploadContentModel.init(applicationContext);
        strategy = new ALogStrategy(applicationContext);
        remoteLogRepo = new RemoteLogRepo(applicationContext, httpService, strategy);
        registerWifiReceiver(applicationContext);

    }

    /**
     * The Runnable is posted to LocateMainThread after delayTime, and the upload it starts still
     * passes every check in upload().
     */
    public static void scheduleUpload(long delayTime) {
        LocateMainThread.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                triggerUpload();
            }
        }, delayTime);
    }

    private void registerWifiReceiver(Context context) {
        try {
            IntentFilter wifiStateFilter = new IntentFilter();
            wifiStateFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            wifiStateFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Registration errors are swallowed without logging, leaving uploads to
            // scheduleUpload() and direct calls.
            context.registerReceiver(new WifiConnStateReceiver(), wifiStateFilter);
        } catch (Throwable e) {
        }
    }

    public static void init(Context context, NetworkRequester httpService) {
        instance = new Alog(context, httpService);
        LogUtils.d(TAG + " init ok");
    }


    public static void writeTimed(String TAG, String content) {
        // Wraps the content with a timestamp as a JSON string before taking the normal write path.
        LogItemWriteModel.LogContentWithTime logWithTime = new LogItemWriteModel.LogContentWithTime(content);
        String str = logWithTime.toJsonString();

        getInstance().writeLog(TAG, str);
    }

    public static void triggerUpload() {
        getInstance().upload();
    }


    public static void write(String TAG, String content) {
        getInstance().writeLog(TAG, content);
    }


    /**
     * Resets the daily counters first when the day has changed, so yesterday's file count does not
     * block the new day's upload.
     */
    public static void resetAndUpload() {
        getInstance().strategy.resetCounterIfNewDay();
        triggerUpload();
    }


    private void writeLog(String TAG, String content) {
        if (strategy.isWriteEnabled()) {
            // The line is built on the caller's thread; only the file append moves to
            // LocateSingleThreadPool.
            LogItemWriteModel logItem = new LogItemWriteModel(TAG, content, null);
            final String str = logItem.toLogString();
            LogUtils.d(Alog.TAG + "store str:" + str);
            LocateSingleThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    LocalLogRepo.write(context, str);
                }
            });
        } else {
            LogUtils.d(TAG + "not write because config:" );
        }
    }

    /**
     * Set in upload() and cleared on LocateMainThread after the background pass, so a second
     * upload() call in between does nothing.
     */
    private volatile boolean uploading = false;

    private synchronized void upload() {
        if (!uploading) {
            uploading = true;
            // When any check fails the flag is cleared at once so a later call can try again.
            if (isNetworkAvailableForUpload() && strategy.isUploadEnabled() && strategy.isFileCountWithinLimit()) {
                LocateThreadPool.getInstance().execute((new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.d(TAG + "doInBackground");
                        try {
                            // The two-hour gap only gates uploading all files; uploadLargeFiles()
                            // runs on every background pass, and an exception in either is logged
                            // with the flag still cleared afterwards.
                            if (strategy.canUploadNow()) {
                                LogUtils.d(TAG + "will upload all");
                                remoteLogRepo.uploadAllFiles();
                            }
                            LogUtils.d(TAG + "will upload file reached limited");
                            remoteLogRepo.uploadLargeFiles();
                        } catch (Throwable t) {
                            LogUtils.log(getClass(), t);
                        }
                        LocateMainThread.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                LogUtils.d(TAG + "onPostExecute");
                                uploading = false;
                            }
                        });
                    }
                }));
            } else {
                uploading = false;
            }
        }
    }

    private boolean isNetworkAvailableForUpload() {
        // Wi-Fi qualifies on its own; otherwise a high-speed mobile link is accepted only while
        // the day's mobile bytes stay under the configured limit.
        boolean result = WifiInfoProvider.getInstance(context).isWifiConnected();
        if (!result) {
            result = isMobileDataAllowed();
            LogUtils.d("Alog is mobile data:" + result);
        }
        return result;
    }

    private boolean isMobileDataAllowed() {
        boolean result = false;
        if (LocationUtils.isHighSpeedNetworkConnected(context)) {
            result = strategy.isDataVolumeWithinLimit();
        }
        return result;
    }

    class WifiConnStateReceiver extends BroadcastReceiver {
        private static final String TAG = "wifiReceiver";

        @Override
        public void onReceive(Context context, final Intent intent) {
            LocateThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {

                    // Only NETWORK_STATE_CHANGED_ACTION reaching CONNECTED starts an upload;
                    // connectivity broadcasts are received but ignored here.
                    if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                        if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                            triggerUpload();
                        }
                    }
                }
            });
        }

    }

}
