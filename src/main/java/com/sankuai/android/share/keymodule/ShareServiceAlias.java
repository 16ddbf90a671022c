/*
 * Constant service names that follow the same share_service_method pattern as the literal names
 * ShareOuterImpl passes to LyingkitKernelImpl.invoke. Each value is a plain string, so any code
 * that refers to a service by one of these names depends on its exact spelling.
 */
package com.sankuai.android.share.keymodule;

public class ShareServiceAlias {
    /**
     * Names for the URL-handling and copy services: copying, shortening, processing and
     * redirecting a link.
     */
    public static final String COPY_SERVICE_COPY = "share_copyService_copy";
    public static final String SHORT_URL_SERVICE = "share_shortURLService_shortURL";
    public static final String PROCESS_URL_SERVICE = "share_processURLService_processURL";
    public static final String REDIRECT_URL_SERVICE = "share_redirectURLService_redirectURL";
    /**
     * Names for the per-channel share services, one each for QQ, WeChat, Weibo and the system
     * share.
     */
    public static final String QQ_SHARE_SERVICE = "share_qqShareService_qq";
    public static final String WEIXIN_SERVICE = "share_weixinService_weixin";
    public static final String WEIBO_SERVICE = "share_weiboService_weibo";
    public static final String SYSTEM_SERVICE = "share_systemService_system";
    /**
     * Callback names, each paired with one of the services above and named with that service's
     * middle segment, for example shortURLService.
     */
    public static final String SINGLE_CHANNEL_CALLBACK = "share_singleChannelService_callBack";
    public static final String PROCESS_URL_CALLBACK = "share_processURLService_processCallBack";
    public static final String SHORT_URL_CALLBACK = "share_shortURLService_shortURLCallBack";
    public static final String REDIRECT_URL_CALLBACK = "share_redirectURLService_redirectCallBack";
    public static final String PASSWORD_CALLBACK = "share_passwordService_getPasswordCallBack";
    public static final String QQ_SHARE_CALLBACK = "share_qqShareService_shareCallBack";
    public static final String WEIXIN_SHARE_CALLBACK = "share_weixinService_shareCallBack";
    public static final String WEIBO_SHARE_CALLBACK = "share_weiboService_shareCallBack";
}
