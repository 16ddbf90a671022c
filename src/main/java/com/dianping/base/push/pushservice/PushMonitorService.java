/*
 * Monitoring service whose union id is the current push token, together with the result codes used
 * by the push code.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;

import com.dianping.monitor.impl.BaseMonitorService;

public class PushMonitorService extends BaseMonitorService {
    private final Context context;

    /**
     * Uses app type 1 when none is given.
     */
    public PushMonitorService(Context context) {
        super(context, 1);
        this.context = context;
    }

    public PushMonitorService(Context context, int appType) {
        super(context, appType);
        this.context = context;
    }

    @Override
    protected String getUnionid() {
        // Can be "" or null, as Push.getPushToken returns.
        return Push.getPushToken(context);
    }

    /**
     * CODE_OK is the only non-negative code here; the rest mark failures.
     */
    public static final int CODE_OK = 200;
    public static final int CODE_CONFIG_FAILED = -154; //获取推送配置失败
    public static final int CODE_EMPTY_MESSAGE = -151; // 消息内容不能为空
    public static final int CODE_MESSAGE_PARSE_ERROR = -152; // 消息解析异常
    public static final int CODE_RETRY_LIMIT = -156; // 失败次数达到上限
    public static final int CODE_CLICK_BEFORE_TOKEN = -170; // 在获取token之前调用了接收点击事件方法
    public static final int CODE_TOKEN_PARSE_ERROR = -901; // token解析异常
    public static final int CODE_UNDEFINED_ERROR = -999; // 未定义错误
}
