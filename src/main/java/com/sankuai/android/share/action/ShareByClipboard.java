/*
 * Copies a share's title, content and link to the system clipboard as one plain-text string and
 * reports success. share seeds a StringBuilder with the title, then appendText and appendUrl each
 * add their field. Both helpers put a single space before a field only when the builder already
 * holds text, so the result never starts with a space. Null data, or a result that is empty, shows
 * the "cannot be empty" message instead of copying anything.
 */
package com.sankuai.android.share.action;

import com.sankuai.android.share.keymodule.shareChannel.weixin.action.ShareBase;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.sankuai.android.share.R;
import com.sankuai.android.share.ShareHelper;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.IShareBase;
import com.sankuai.android.share.interfaces.OnShareListener;

/**
 * 复制到剪切板分享.
 */
public class ShareByClipboard extends ShareBase {

    public ShareByClipboard(Context context) {
        super(context);
    }

    /**
     * Skips empty content. For example, title "A" and content "B" give "A B", while an empty title
     * and content "B" give just "B".
     */
    private void appendText(StringBuilder shareText, ShareBaseBean data) {
        if (!TextUtils.isEmpty(data.getContent())) {
            if (TextUtils.isEmpty(shareText)) {
                shareText.append(data.getContent());
            } else {
                shareText.append(' ').append(data.getContent());
            }
        }
    }

    /**
     * Same joining rule as appendText, applied to the link, which therefore always comes last.
     */
    private void appendUrl(StringBuilder shareText, ShareBaseBean data) {
        if (!TextUtils.isEmpty(data.getUrl())) {
            if (TextUtils.isEmpty(shareText)) {
                shareText.append(data.getUrl());
            } else {
                shareText.append(' ').append(data.getUrl());
            }
        }
    }

    @Override
    public void share(ShareBaseBean data, OnShareListener onShareListener) {
        if (data == null) {
            ShareHelper.setMessage(context, R.string.share_cannot_empty);
        } else {
            // The order of steps fixes the layout: title, then content, then link, so "T", "C" and
            // "U" give "T C U".
            StringBuilder shareText = new StringBuilder(data.getTitle());
            appendText(shareText, data);
            appendUrl(shareText, data);

            // Reached only when title, content and link are all empty.
            if (TextUtils.isEmpty(shareText)) {
                ShareHelper.setMessage(context, R.string.share_cannot_empty);
            } else {
                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The label is fixed text; only the joined string is the copied payload.
                clipboardManager.setPrimaryClip(
                        ClipData.newPlainText("Label", shareText.toString()));
                ShareHelper.setMessage(context, R.string.share_copy_success);
                // The listener hears only about a successful copy; the empty cases show a message
                // but never call it.
                if (onShareListener != null) {
                    onShareListener.onShareResult(IShareBase.ShareType.COPY, OnShareListener.ShareStatus.COMPLETE);
                }
            }
        }
    }
}
