/*
 * Adapts the QQ SDK's IUiListener callbacks to OnShareListener for the one share type given at
 * construction. A cancel is reported as CANCEL, an error as FAILED and a completion as COMPLETE.
 * Error and completion first show a message through ShareHelper when a context is held, and each
 * step is skipped when the object it needs is null.
 */
package com.sankuai.android.share.interfaces;

import android.content.Context;

import com.sankuai.android.share.R;
import com.sankuai.android.share.ShareHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QQShareListener implements IUiListener {

    private OnShareListener listener;
    private Context context;
    private IShareBase.ShareType shareType;
    public QQShareListener(OnShareListener listener, Context context, IShareBase.ShareType shareType) {
        this.listener = listener;
        this.context = context;
        this.shareType = shareType;
    }

    @Override
    public void onCancel() {
        if (listener != null) {
            listener.onShareResult(shareType, OnShareListener.ShareStatus.CANCEL);
        }
    }

    @Override
    public void onError(UiError uiError) {
        // The text passed on is the error's b field, and FAILED is still reported when uiError is
        // null.
        if (uiError != null && context != null) {
            ShareHelper.setMessage(context, uiError.b);
        }
        if (listener != null) {
            listener.onShareResult(shareType, OnShareListener.ShareStatus.FAILED);
        }
    }

    @Override
    public void onComplete(Object o) {

        if (context != null) {
            ShareHelper.setMessage(context, R.string.share_success);
        }
        if (listener != null) {
            listener.onShareResult(shareType, OnShareListener.ShareStatus.COMPLETE);
        }
    }
}
