/*
 * Shows the page's content as a snackbar on the host's activity and calls back; the callback is
 * sent even when there is no host.
 */
package com.dianping.titans.js.jshandler;

import com.dianping.titans.js.JsHost;
import com.sankuai.meituan.android.knb.util.UIUtil;

/**
 * 纯任务，无异步操作，同步执行之后立即返回
 * 代表接口：Toast
 */
public class ToastJsHandler extends BaseJsHandler {

    @Override
    public int jsHandlerType() {
        return 1;
    }

    @Override
    public void exec() {
        String content = jsBean().params.optString("content");
        int duration = jsBean().params.optInt("duration");
        JsHost jsHost = jsHost();
        if (jsHost != null) {
            // Only a duration of exactly 1 gives the long snackbar; a missing value (read as 0) or
            // any other number, e.g. 3000, gives the short one.
            if (duration == 1) {
                UIUtil.showLongSnackbar(jsHost.getActivity(), content);
            } else {
                UIUtil.showShortSnackbar(jsHost.getActivity(), content);
            }
        }
        jsCallback();
    }
}
