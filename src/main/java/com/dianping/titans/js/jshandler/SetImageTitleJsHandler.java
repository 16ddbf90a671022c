/*
 * Replaces the title bar content with a remote image through ImageTitleHelper. Each precondition
 * failure replies at once with error code 1: no host, no title bar, no V2 title content, or a
 * title that is currently visible. Otherwise the result arrives later through the listener, where
 * code 0 means success and any other code is passed through with the helper's message.
 */
package com.dianping.titans.js.jshandler;

import com.dianping.titans.client.ImageTitleHelper;
import com.dianping.titans.js.JsHost;
import com.dianping.titans.ui.ITitleBar;
import com.dianping.titans.ui.ITitleContentV2;

/**
 * 设置远程图片标题
 */
public class SetImageTitleJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        final String url = jsBean().params.optString("imageUrl");
        JsHost jsHost = jsHost();
        if (jsHost == null) {
            // The reported code is 1 in every early exit, but the message comes from helper code 1
            // for a missing host and helper code 3 for the title-bar cases.
            jsCallbackError(1, ImageTitleHelper.getErrorMessage(1));
            return;
        }

        ITitleBar titleBar = jsHost.getTitleBar();
        if (titleBar == null) {
            jsCallbackError(1, ImageTitleHelper.getErrorMessage(3));
            return;
        }

        final ITitleContentV2 titleContent = titleBar.getTitleContentV2();
        // A visible title gets the same error as missing title content, so the image is set only
        // when the current title is hidden.
        if (titleContent == null || titleContent.isTitleVisible()) {
            jsCallbackError(1, ImageTitleHelper.getErrorMessage(3));
            return;
        }

        ImageTitleHelper.setTitle(jsHost().getContext(), titleContent, url,
                new ImageTitleHelper.ISetTitleListener() {
                    @Override
                    public void onSetTitleResult(ITitleContentV2 titleContent, String url, int errorCode) {
                        if (errorCode == 0) {
                            jsCallback();
                        } else {
                            jsCallbackError(errorCode, ImageTitleHelper.getErrorMessage(errorCode));
                        }
                    }
                });
    }
}
