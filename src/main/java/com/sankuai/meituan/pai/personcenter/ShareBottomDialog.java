/*
 * Builds the share sheet from the dialog_share_bottom layout, pairs each of its four buttons with
 * a share key, and lets callers chain the click listener setup.
 */
package com.sankuai.meituan.pai.personcenter;

import android.content.Context;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.dialog.OnDialogClickListener;
import com.sankuai.meituan.pai.dialog.SimpleDialog;

/**
 * The share choices: WeChat moments ("webcat"), WeChat friend ("friend"), Weibo ("sina") and QQ
 * ("qq").
 */
public class ShareBottomDialog extends SimpleDialog {

    public ShareBottomDialog(Context context) {
        super(context, R.layout.dialog_share_bottom);
        bindChoice(R.id.share_webcat, "webcat");
        bindChoice(R.id.share_friend, "friend");
        bindChoice(R.id.share_sina, "sina");
        bindChoice(R.id.share_qq, "qq");
    }

    /**
     * Overridden only to narrow the return type, so a chained call still yields a
     * ShareBottomDialog; SimpleDialog's method does the work.
     */
    @Override
    public ShareBottomDialog setOnDialogClickListener(OnDialogClickListener listener) {
        super.setOnDialogClickListener(listener);
        return this;
    }
}
