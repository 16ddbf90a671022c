/*
 * Runs a service that holds foreground state on request. startDaemon sends it an intent carrying
 * an action through BmServiceForegroundHelper, and onCreate enters the foreground as soon as the
 * instance exists. Each later start command re-enters the foreground for ACTION_START and leaves
 * it for any other action, including ACTION_STOP.
 */
package com.sankuai.meituan.pai.service.foreground;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.meituan.banma.base.common.log.LogUtils;
import com.meituan.banma.base.common.utils.BmServiceForegroundHelper;
import com.sankuai.meituan.pai.service.BaseService;

/*
 * 守护进程服务
 */
public class DaemonMainService extends BaseService {
    public static final String TAG = "DaemonMainService";
    public static final String ACTION_START = "ACTION_START";
    public static final String ACTION_STOP = "ACTION_STOP";

    public static void startDaemon(Context context, String action) {
        Intent intent = new Intent(context, DaemonMainService.class);
        intent.setAction(action);
        BmServiceForegroundHelper.startService(context, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BmServiceForegroundHelper.startForeground(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * A null intent, which Android passes when it restarts the service, changes nothing.
     * stopForeground(true) also removes the notification, and a failure there is logged rather
     * than thrown, so onStartCommand still returns normally.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (ACTION_START.equals(intent.getAction())) {
            BmServiceForegroundHelper.startForeground(this);
        } else {
            try {
                stopForeground(true);
            } catch (Exception e) {
                LogUtils.error(TAG, "stopForeground fail!\n" + Log.getStackTraceString(e));
            }
        }
    }
}
