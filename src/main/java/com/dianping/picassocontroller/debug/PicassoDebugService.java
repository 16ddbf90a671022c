/*
 * Deprecated entry point for debug data. A single instance, created by its holder class on first
 * access, reports debug mode from PicassoManager and maps the live-load client's stream of file
 * changes into PicassoDebugData objects carrying file name, content and project name.
 */
package com.dianping.picassocontroller.debug;

import android.content.Context;

import com.dianping.picasso.PicassoManager;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

/**
 * PicassoController调试数据服务
 *
 * @deprecated 已弃用
 *
 */
@Deprecated
public class PicassoDebugService {

    private PicassoDebugService() {
    }

    /**
     * 获取单例对象
     */
    public static PicassoDebugService getInstance(Context context) {
        // The context argument is ignored.
        return Inner.instance;
    }

    private static class Inner {
        private static PicassoDebugService instance = new PicassoDebugService();
    }

    /**
     * 是否开始调试模式
     */
    public boolean isDebugMode() {
        return PicassoManager.isDebugMode();
    }

    /**
     * 获取实时更新变更的Observable
     */
    public Observable<PicassoDebugData> observeDebugData() {
        // Subscribers get only changes arriving after they subscribe, since the source is a
        // PublishSubject; missing fields become empty strings through optString.
        return LiveLoadWebSocketClient.getInstance().getChangeObservable().map(new Func1<JSONObject, PicassoDebugData>() {
            @Override
            public PicassoDebugData call(JSONObject json) {
                PicassoDebugData debugData = new PicassoDebugData();
                debugData.layoutFileName = json.optString("layoutFileName");
                debugData.content = json.optString("content");
                debugData.projectName = json.optString("projectName");
                return debugData;
            }
        });
    }
}
